package pl.wp.sport.data.model.queue.F1;

import java.io.Serializable;

/**
 * One race row of an F1 result.
 */
public class Race implements Serializable {
}
