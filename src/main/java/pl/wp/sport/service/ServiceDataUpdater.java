/*
 * A started-only service; any attempt to bind to it throws UnsupportedOperationException.
 */
package pl.wp.sport.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ServiceDataUpdater extends Service
{

  @Override
  public IBinder onBind(Intent intent)
  {
    throw new UnsupportedOperationException("Not yet implemented");
  }
}
