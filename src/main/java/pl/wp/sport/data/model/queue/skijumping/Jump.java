package pl.wp.sport.data.model.queue.skijumping;

import java.io.Serializable;

/**
 * One jump of a ski-jumping result.
 */
public class Jump implements Serializable {
}
