/*
 * MediaProjection callback that overrides nothing, keeping default behavior.
 */
package app.broadcast;

import android.media.projection.MediaProjection;

public final class ProjectionCallback extends MediaProjection.Callback
{
}
