/*
 * Serves one of three unrelated jobs, depending on how the constructor or caller fills its loosely
 * typed fields. Built from two files, it reads the source image's size and, for paths containing
 * jpg or jpeg, its EXIF data; compressToFile then downsamples, rotates and writes a JPEG to the
 * destination. Built with no arguments, it counts arriving result parts in width against the
 * expected total in height. Once all parts are in, it merges cached chat matches with the fetched
 * record arrays and passes the list to the ListCallback held in destFile. As an
 * AnimationEndCallback, it finishes a block drop on a 9 by 9 grid.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

import app.base2.SessionState;
import app.broadcast.game.AnimationEndCallback;
import app.broadcast.game.BlockAnimationEndCallback;
import app.broadcast.game.Board;
import app.broadcast.game.JBlockView;
import app.broadcast.game.Tile;
import app.util.AppGlobals;
import app.util.DataCacheManager;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.eris.model.ChatItem;
import com.mobile.eris.model.ChatMessageList;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.ResultSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PhotoCompressor implements AnimationEndCallback {
   public int width;
   public int height;
   public Object exif;
   public Object sourceFile;
   public Object destFile;

   /**
    * Counting setup: zero parts received and two expected, matching parts 0 and 2, which
    * onPartLoaded stores.
    */
   public PhotoCompressor() {
      this.width = 0;
      this.height = 2;
   }

   public PhotoCompressor(File source, File dest) throws IOException {
      // EXIF is read only when the path text contains jpeg or jpg. Other files leave exif null,
      // and compressToFile then skips rotation.
      if (source.getAbsolutePath().contains("jpeg") || source.getAbsolutePath().contains("jpg")) {
         this.exif = new ExifInterface(source.getAbsolutePath());
      }

      this.sourceFile = source;
      this.destFile = dest;
      BitmapFactory.Options options = new BitmapFactory.Options();
      // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates no
      // pixels.
      options.inJustDecodeBounds = true;
      options.inSampleSize = 1;
      BitmapFactory.decodeFile(source.getAbsolutePath(), options);
      this.width = options.outWidth;
      this.height = options.outHeight;
   }

   public PhotoCompressor(int variant) {
   }

   // Counts arrived parts and merges them once all expected parts are in
   public static void onPartLoaded(PhotoCompressor ref, ResultSet result, int part) {
      // Locking on ref keeps the count and the stored arrays consistent when calls overlap.
      synchronized(ref) {
         try {
            // Every call is counted, including null results and part numbers other than 0 and 2,
            // which store nothing.
            ref.width++;
            if (result != null) {
               if (part == 2) {
                  ref.exif = result.getTracks();
               } else if (part == 0) {
                  ref.sourceFile = result.getTracks();
               }
            }

            // The merge runs only on the call that brings the count to exactly the expected total.
            // Later calls pass that total and do not merge again.
            if (ref.width == ref.height) {
               ArrayList list = new ArrayList<>();
               ChatMessageList messages = DataCacheManager.getInstance().getMatchList();
               if (messages != null && !CollectionUtils.isEmpty(messages.getItems())) {
                  for (ChatItem item : (List<ChatItem>)messages.getItems()) {
                     SessionState session = SessionState.DEFAULT;
                     // Skips items whose booking id belongs to the current account or to the
                     // settings owner.
                     if (!session.account.getBookingId().equals(item.getRecord().getStatus().getBookingId()) && !item.getRecord().getStatus().getBookingId().equals(session.settings.getOwner().getBookingId())) {
                        // Prefers the record from part 2, then the record from part 0, then the
                        // item's own record.
                        ChatRecord record = findMatch(item, (ChatRecord[])ref.exif);
                        if (record == null) {
                           record = findMatch(item, (ChatRecord[])ref.sourceFile);
                           if (record == null) {
                              record = item.getRecord();
                           }
                        }

                        if (record != null && !record.getStatus().isRefunded()) {
                           list.add(record);
                        }
                     }
                  }
               }

               // Adds records from both arrays that no cached item produced, with part 2 first.
               addMissing(list, (ChatRecord[])ref.exif);
               addMissing(list, (ChatRecord[])ref.sourceFile);
               ListCallback callback = (ListCallback)ref.destFile;
               if (callback != null) {
                  callback.onListReady(list);
               }
            }
         } catch (Exception e) {
            AppGlobals.errorReporter.report(e, true);
         }
      }
   }

   /**
    * Appends each record whose booking id is not already in list. It skips the current account,
    * the settings owner and refunded records. Because added records join list, a booking id
    * repeated within records is added only once.
    */
   public static void addMissing(ArrayList list, ChatRecord[] records) {
      if (records != null) {
         for (ChatRecord record : records) {
            if (!SessionState.DEFAULT.account.getBookingId().equals(record.getStatus().getBookingId())) {
               boolean found = false;
               for (ChatRecord existing : (ArrayList<ChatRecord>)list) {
                  if (existing.getStatus().getBookingId().equals(record.getStatus().getBookingId())) {
                     found = true;
                  }
               }

               if (!found && !record.getStatus().isRefunded() && !record.getStatus().getBookingId().equals(SessionState.DEFAULT.settings.getOwner().getBookingId())) {
                  list.add(record);
               }
            }
         }
      }

   }

   /**
    * For the first record with the item's booking id, returns that record, or the item's own
    * record when the item's update time compares after the record's create time. Returns null for
    * a null array, a null item booking id or no match.
    */
   public static ChatRecord findMatch(ChatItem item, ChatRecord[] records) {
      if (records != null) {
         for (ChatRecord record : records) {
            if (item.getRecord().getStatus().getBookingId() != null && item.getRecord().getStatus().getBookingId().equals(record.getStatus().getBookingId())) {
               if (item.getUpdatedTime() != null && record.getCreateTime() != null && item.getUpdatedTime().compareTo(record.getCreateTime()) > 0) {
                  return item.getRecord();
               }

               return record;
            }
         }
      }

      return null;
   }

   public File compressToFile() throws IOException {
      BitmapFactory.Options options = new BitmapFactory.Options();
      int width = this.width;
      if (width % 2 == 1) {
         ++width;
      }

      this.width = width;
      int height = this.height;
      if (height % 2 == 1) {
         ++height;
      }

      this.height = height;
      // width becomes the short side, height the long side
      int longSide = Math.max(width, height);
      if (width > height) {
         width = height;
      }

      this.width = width;
      height = longSide;
      this.height = height;
      double longSideValue = height;
      double ratio = width / longSideValue;
      int sampleSize;
      // Example: 3001 by 4000 becomes 3002 by 4000, with a ratio of about 0.75. The long side
      // falls in the 1664 to 4989 band, so the sample size is 2.
      if (ratio <= 1.0D && ratio > 0.5625D) {
         if (height < 1664) {
            sampleSize = 1;
         } else if (height >= 1664 && height < 4990) {
            sampleSize = 2;
         } else if (height >= 4990 && height < 10240) {
            sampleSize = 4;
         } else {
            sampleSize = height / 1280;
            if (sampleSize == 0) {
               sampleSize = 1;
            }
         }
      } else if (ratio <= 0.5625D && ratio > 0.5D) {
         // Integer division: a 4000 long side gives 3.
         sampleSize = height / 1280;
         if (sampleSize == 0) {
            sampleSize = 1;
         }
      } else {
         // long / (1280 / ratio) equals the short side over 1280, so this is ceil(short / 1280).
         // For example, 1000 by 4000 gives 1, and 2000 by 4000 (ratio exactly 0.5, so this branch)
         // gives 2.
         sampleSize = (int)Math.ceil(longSideValue / (1280.0D / ratio));
      }

      // BitmapFactory rounds a sample size that is not a power of two down to one.
      options.inSampleSize = sampleSize;
      Bitmap bitmap = BitmapFactory.decodeFile(((File)this.sourceFile).getAbsolutePath(), options);
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      ExifInterface exifInterface = (ExifInterface)this.exif;
      if (exifInterface != null) {
         Matrix matrix = new Matrix();
         // EXIF orientations 3, 6 and 8 map to 180, 90 and 270 degrees. Any other value, including
         // the default 1, gives 0 and no turn.
         int orientation = exifInterface.getAttributeInt("Orientation", 1);
         int degrees;
         if (orientation != 3) {
            if (orientation != 6) {
               if (orientation != 8) {
                  degrees = 0;
               } else {
                  degrees = 270;
               }
            } else {
               degrees = 90;
            }
         } else {
            degrees = 180;
         }

         matrix.postRotate((float)degrees);
         bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      }

      // The image is saved as JPEG at quality 50. The bitmap is recycled right after, so it must
      // not be used again.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
      bitmap.recycle();
      File dest = (File)this.destFile;
      // The whole compressed buffer is written at once, and finally closes the file even if the
      // write throws.
      FileOutputStream output = new FileOutputStream(dest);
      try {
         output.write(stream.toByteArray());
         output.flush();
      } finally {
         output.close();
      }
      stream.close();
      return dest;
   }

   @Override
   public void onAnimationEnd() {
      // In this role exif holds the grid layout, destFile the block view and sourceFile the board.
      // width and height are handed on to the fly animation.
      FlexboxLayout layout = (FlexboxLayout)this.exif;
      JBlockView blockView = (JBlockView)this.destFile;

      try {
         blockView.board.commitDrop(blockView.session.getPlacementDragLayout(), layout);

         for(int row = 0; row < 9; ++row) {
            for(int column = 0; column < 9; ++column) {
               // Cells are children in row-major order at index row * 9 + column; for example, row
               // 2, column 4 is child 22. Tiles with color 1 become color 2 and show their
               // selected icon.
               ImageView cell = (ImageView)layout.getChildAt(row * 9 + column);
               Tile tile = (Tile)cell.getTag();
               if (tile.color == 1) {
                  tile.color = 2;
                  tile.normalIcon = tile.selectedIcon;
                  cell.setImageDrawable(tile.normalIcon);
               }
            }
         }

         // The clearable-lines snapshot is shared by the floating block and the next animation's
         // end callback.
         PhotoCompressor snapshot = blockView.session.findClearableLines(layout);
         blockView.session.addFloatingBlock(layout, JBlockView.createPersonView(blockView, (Board)this.sourceFile), snapshot);
         // This animation's end continues in BlockAnimationEndCallback with the same snapshot.
         blockView.session.flyDragToCell(this.width, this.height, new BlockAnimationEndCallback(this, snapshot));
      } catch (Exception e) {
         AppGlobals.errorReporter.report(e, true);
      }

   }
}
