/*
 * Parses a level number from a level file name and builds its display text from the custom or
 * normal level string.
 */
package app.game;

import androidx.datastore.preferences.protobuf.ResourceStrings;
import com.mobile.android.eris.R;

public final class LevelLabel
{
  public final String fileName;
  public final boolean custom;
  public final String label;
  public int level;
  
  public LevelLabel(String name, boolean isCustom)
  {
    fileName = name;
    custom = isCustom;
    
    // The number sits between the last "_" and the last "." after it: "level_12.json" gives 12;
    // with no "." there, substring throws.
    String parts = name.substring(name.lastIndexOf("_") + 1);
    level = Integer.parseInt(parts.substring(0, parts.lastIndexOf(".")).trim());
    
    StringBuilder labelBuilder = new StringBuilder();
    ResourceStrings.appendFormatted(isCustom ? R.string.broadcast_candy_custom_level : R.string.broadcast_candy_level, new Object[0], labelBuilder, " - ");
    labelBuilder.append(level);
    label = labelBuilder.toString();
  }
  
  /**
   * Returns label, so the level shows as that text wherever it is printed.
   */
  @Override
  public final String toString()
  {
    return label;
  }
}
