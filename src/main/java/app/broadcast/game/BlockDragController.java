/*
 * Drives drag and drop of pieces onto a 9x9 board. The board is a FlexboxLayout of 81 ImageViews,
 * each tagged with a Tile, where the child index is row*9+column. prepareDrag picks the touched
 * piece and builds the DragPiece preview. onDragMove tracks the pointer, clears the previous
 * highlight and calls placeBlock to mark the cells the piece would cover. onDrop either calls
 * commitDrop to fix those cells on the board or copies the piece into boardLayout, and may rotate
 * it. checkFit greys out pieces with no empty spot, and the static bitmap lists are shared by all
 * instances, loaded once and released by recycleBitmaps.
 */
package app.broadcast.game;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ui.PhotoCompressor;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import helpers.ValueUtils;

import java.util.ArrayList;
import java.util.Iterator;

// Tile states on the 9x9 board: 0 empty, 1 covered by the dragged piece, 2 filled, 3 part of a completed line.
public final class BlockDragController
{
    /**
     * Shared across instances: filled once by loadBlockBitmaps with ten decoded icons and emptied
     * by recycleBitmaps.
     */
    public static final ArrayList                          blockBitmaps = new ArrayList(); 
    /**
     * Shared cache of 24 resized frames, filled once by loadBombFrames and emptied by
     * recycleBitmaps.
     */
    public static final ArrayList                          bombFrames   = new ArrayList(); 
    public static final int                                snapRange    = 4; 
    /**
     * Floating copy of the touched piece built by prepareDrag; null when the touch hit no visible
     * piece.
     */
    public  DragPiece                                      preview;
    /**
     * Container that holds the spare copy of a piece; findPreviewLayout takes its first
     * FlexboxLayout child as that copy.
     */
    public  RelativeLayout                                 boardLayout;
    /**
     * Set by onDragMove when the adjusted touch point is at or past boardBounds on both axes; in
     * that state board highlighting is skipped and onDrop copies the piece into boardLayout
     * instead of committing it.
     */
    public  boolean                                        dragging; 
    /**
     * Set by commitDrop once a piece has been written onto the board; while true, onDrop skips
     * clearing highlights and rotating.
     */
    public  boolean                                        placed; 
    /**
     * Last pointer position passed to onDragMove; onDrop compares touchY with startY.
     */
    public  float                                          touchX; 
    public  float                                          touchY; 
    /**
     * Reference height: onDrop rotates the piece only when touchY ends more than 40dp below it.
     */
    public  float                                          startY; 
    /**
     * Subtracted from view screen positions in isInside and from boardOrigin in onDragMove, so
     * touch coordinates are taken relative to it.
     */
    public  Point                                          layoutOrigin; 
    public  Point                                          boardOrigin; 
    public  Point                                          spareOrigin; 
    /**
     * Threshold point tested in onDragMove to decide the dragging state.
     */
    public  Point                                          boardBounds; 
    /**
     * Vertical offset taken off touchY before the piece is located on the board.
     */
    public  int                                            dragOffsetY; 
    /**
     * Board child indices (row*9+column) covered by the last fitting placeBlock call and passed to
     * onLinesCleared; null after a call that found no fit.
     */
    public  ArrayList                                      placedIndices; 
    public  ArrayList                                      cellBuffer;  
    public  JBlockEffects           helper; 
    /**
     * Lazy caches for getIconSize and for getCellSize below; zero means not yet computed.
     */
    public  int                                            iconSize; 
    public  int                                            cellSize; 
    public  LiveVideoBroadcastActivity activity; 
    public  JBlockView                                panel; 
    
    
    /**
     * Counts the board tiles in state 2 and resets each one's image to the panel's default
     * drawable. The count goes to helper as pendingDy and pendingDx is given as zero; a UiTask is
     * then posted on the root view to run later on the UI thread. Every child must carry a Tile
     * tag.
     */
    public final void scheduleCheck(FlexboxLayout piece, PhotoCompressor listener) {
        int dx = 0;
        int dy = 0;
        
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                ImageView cell = (ImageView) piece.getChildAt(i * 9 + j);
                Tile data = (Tile) cell.getTag();
                if (data.color == 2) {
                    dy++;
                    cell.setImageDrawable(panel.defaultCellDrawable);
                }
            }
        }
        
        helper.pendingDx = dx;
        helper.pendingDy = dy;
        panel.rootView.post(new UiTask(9, this, piece, listener, false));
    }

    
    /**
     * Finds which tray slot or spare copy lies under (x, y) and builds the DragPiece for it,
     * returning true only when a visible piece was hit. The checks run in order and a later hit
     * overrides an earlier one: the third slot is tested even after the first or second matched,
     * and the spare copy in boardLayout wins over all of them.
     */
    public static boolean prepareDrag(BlockDragController host, View source, int x, int y) {
        FlexboxLayout first = (FlexboxLayout) source.findViewById(R.id.broadcast_jblock_placement1);
        FlexboxLayout second = (FlexboxLayout) source.findViewById(R.id.broadcast_jblock_placement2);
        FlexboxLayout third = (FlexboxLayout) source.findViewById(R.id.broadcast_jblock_placement3);
        ViewGroup firstParent = (ViewGroup) first.getParent();
        ViewGroup secondParent = (ViewGroup) second.getParent();
        ViewGroup thirdParent = (ViewGroup) third.getParent();
        View selected = null;
        boolean open = false;

        if (host.isInside(x, y, firstParent)) {
            selected = firstParent.getChildAt(0);
            open = first.getVisibility() == View.VISIBLE;
        } else if (host.isInside(x, y, secondParent)) {
            selected = secondParent.getChildAt(0);
            open = second.getVisibility() == View.VISIBLE;
        }

        if (host.isInside(x, y, thirdParent)) {
            selected = thirdParent.getChildAt(0);
            open = third.getVisibility() == View.VISIBLE;
        }

        FlexboxLayout gap = host.findPreviewLayout();
        if (gap != null && host.isInside(x, y, (ViewGroup) gap.getParent())) {
            selected = gap;
            open = gap.getVisibility() == View.VISIBLE;
        }

        // A hidden slot, such as one whose piece was already placed, yields no preview even when
        // its area was touched.
        if (selected != null && open) {
            host.preview = new DragPiece(host, selected, source, x, y);
        } else {
            host.preview = null;
        }

        return host.preview != null;
    }

    
    /**
     * Finishes a drag. Outside the dragging state the piece is committed to the board; if
     * commitDrop did not place it, the piece either returns to its slot or is animated back from
     * where it is drawn. In the dragging state the piece is copied into boardLayout as the spare,
     * replacing any earlier spare. Afterwards, if nothing was placed, leftover highlight tiles are
     * cleared and a downward swipe of more than 40dp rotates the piece.
     */
    public static void onDrop(BlockDragController host, View source, View container) {
        FlexboxLayout mainbox = (FlexboxLayout) container.findViewById(R.id.broadcast_jblock_mainbox);
        boolean isDropped = false;
        View target = source;
        
        if (!host.dragging) {
        	host.commitDrop(source, mainbox);        	
        	
        	if (host.placed)
        	{
				JBlockEffects helper = host.helper;
    			helper.analytics.playSound("drag_placed", 99999);
    			helper.placementDragLayout.setVisibility(View.GONE);
        	}
        	else
        	{
		    	JBlockEffects helper = host.helper;
		    
		    	// Hidden while the way back is chosen; the first branch below shows it again at
		    	// once.
		    	source.setVisibility(View.INVISIBLE); 
		        PieceTag tag = (PieceTag) source.getTag();        
		        // Full piece size at board cell size, used to centre it over the smaller tray
		        // view.
		        int width = tag.shape[0].length * helper.board.getCellSize();
		        int height = tag.shape.length * helper.board.getCellSize();
		        
		        Point parentOrigin = AppUtils.getLocationOnScreen(container);
		        Point drawnOrigin = AppUtils.getLocationOnScreen(source);
		        
		        // A release below the piece's top edge, taken relative to the container, puts the
		        // piece straight back in its tray slot.
		        if (helper.board.touchY > drawnOrigin.y-parentOrigin.y)
				{
		        	helper.placementDragLayout.setVisibility(View.GONE);
					source.setVisibility(View.VISIBLE);					
				}
		        else
		        {
			        // Shifts the origin so the full-size piece is centred on the tray view: for a
			        // 120px-wide piece over a 60px view, x moves left by 30.
			        drawnOrigin.x = (drawnOrigin.x - parentOrigin.x) - ((width - source.getWidth()) / 2);
			        drawnOrigin.y = (drawnOrigin.y - parentOrigin.y) - ((height - source.getHeight()) / 2);        	        
					helper.startDragPreview(container, (FlexboxLayout)source, helper.board.getCellSize());
					helper.placementDragLayout.setX(helper.board.touchX);
					helper.placementDragLayout.setY(helper.board.touchY);
        	    	helper.placementDragLayout.post(new UiTask(5, helper, drawnOrigin, source, false));
		        }
        	}
        }
        else {
        	// Records whether the dragged view is itself already the spare copy inside
        	// boardLayout.
        	isDropped = host.boardLayout.equals(source.getParent());
        	JBlockEffects helper = host.helper;
			helper.analytics.playSound("drag_keeper_placed", 999912);
			PieceTag visual = (PieceTag)source.getTag();
			// Only one spare is kept: any earlier one is removed before the new copy is added.
			FlexboxLayout keeper = host.findPreviewLayout();
			if (null != keeper)
				host.boardLayout.removeView(keeper);
			
			FlexboxLayout copy = new FlexboxLayout(host.activity);
			target = copy;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			target.setLayoutParams(layoutParams);
			copy.setAlignContent(5);
			copy.setAlignItems(4);
			copy.setFlexWrap(1);
			// The copy shares shape and drawable ids with the dragged piece's tag; flipped marks
			// it as the spare, which commitDrop removes from its parent instead of hiding.
			PieceTag tag = new PieceTag();
			tag.valid = visual.valid;
			tag.stage = visual.stage;
			tag.shape = visual.shape;
			tag.piece = visual.piece;
			tag.drawableIds = visual.drawableIds;
			tag.pieceIndex = visual.pieceIndex;
			tag.flipped = true;
			tag.variant = visual.variant;
			// Cell size is fitted to boardLayout's measured size, so the layout must already be
			// measured.
			int size = host.computeCellSize(tag);
			host.panel.renderBlock(copy, tag, size, false, true);
			host.boardLayout.addView(target);
			helper.placementDragLayout.setVisibility(View.GONE);
			host.panel.showHandHint();
        }

    	// Highlight tiles (state 1) left by onDragMove are cleared only when nothing was placed; a
    	// commit has already turned them into state 2.
    	if (!host.placed) {
	    	for(int i=0;i<9;i++)
	    	{
	    	    for(int j=0;j<9;j++)
	    	    {
	    	        ImageView dummy = (ImageView)mainbox.getChildAt((i*9)+j);
	    	        Tile tag = (Tile)dummy.getTag();
	    	        if(tag.color == 1)
	    	        {
	    	            tag.color = 0;
	    	            tag.selectedIcon = null;
	    	            dummy.setImageDrawable(tag.normalIcon);
	    	        }
	    	        
	    	    }
	    	}
		    // A release more than 40dp below startY rotates the piece a quarter turn: with startY
		    // 300 and 40dp at 120px, touchY 421 rotates and 420 does not.
		    if(host.touchY > (host.startY + AppUtils.dpToPx(host.activity,40)))
		    {
		    	// Rotation applies outside the dragging state, or when the dragged piece was
		    	// already the spare; a fresh copy made from a tray slot is left unrotated.
		    	if(!host.dragging || isDropped)
		    	{
			        // isDropped is recomputed from target's parent so the size below matches the
			        // container the piece now sits in.
			        if (host.boardLayout.equals(target.getParent()))
			        	isDropped = true;
			        else
			        	isDropped = false;
		
					if (target.getVisibility() == View.VISIBLE)
					{
						PieceTag visual = (PieceTag) target.getTag();
						rotate(visual);
						// pieceIndex is advanced by 90 alongside each shape rotation.
						visual.pieceIndex += 90;
						// Spares in boardLayout are sized by computeCellSize, tray pieces by
						// getIconSize.
						int size = isDropped ? host.computeCellSize(visual) : host.getIconSize();
						host.panel.renderBlock((FlexboxLayout) target, visual, size, true, false);
					}
		        }
		    }
    	}
    }

    
    /**
     * Handles one move event. It stores the point, updates the dragging state and preview scale,
     * and when not dragging recomputes the snapped board rectangle under the piece and highlights
     * it through placeBlock. Failures in either stage are reported through CrashReporter and not
     * rethrown.
     */
    public static void onDragMove(BlockDragController host, float x, float y, View source, View parent) {
        host.touchX = x;
        host.touchY = y;
        int xx = 0;
        int yy = 0;
        
        FlexboxLayout mainbox = (FlexboxLayout) parent.findViewById(R.id.broadcast_jblock_mainbox);
        
        try {
            xx = (int) host.touchX;
            // Converts touchY into the space of boardBounds by adding layoutOrigin.y and removing
            // dragOffsetY.
            yy = (int) host.touchY + host.layoutOrigin.y - host.dragOffsetY;
            
            if (xx < host.boardBounds.x || yy < host.boardBounds.y) {
            	// Leaving the dragging state restores the preview's original size; entering it
            	// scales the preview to the source view's size.
            	if (host.dragging)
            	{
		        	host.preview.widthPx = host.preview.originalWidth;
		        	host.preview.heightPx = host.preview.originalHeight;
		        	host.preview.updateScale();
            	}
            	host.dragging = false;
            } else {
            	host.dragging = true;
            	host.preview.widthPx = source.getWidth();
            	host.preview.heightPx = source.getHeight();
            	host.preview.updateScale();
            } 
            
            // In the dragging state the board highlight is not recomputed.
            if (host.dragging)
            	return;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        
        try {
            FlexboxLayout target = (FlexboxLayout) source;
            if (target.getTag() == null) {
                return;
            }
            
            int size = host.getCellSize();
            PieceTag visual = (PieceTag) target.getTag();
            int  width = visual.shape[0].length * size;
            int  height = visual.shape.length * size;
            int  maxX = 9 * size;
            int  maxY = 9 * size;
            int offsetX = host.boardOrigin.x - host.layoutOrigin.x;
            int offsetY = host.boardOrigin.y - host.layoutOrigin.y;
            
            // The piece is centred horizontally on the finger with its bottom edge at the adjusted
            // touch point; both edges are then rounded to whole cells and clamped to the 9x9 area.
            // Example with size 40 and a 3x2 piece (120x80): touchX 200 and offsetX 20 give xx
            // 120; touchY 300, dragOffsetY 50 and offsetY 30 give yy 140. Snapping gives x
            // 120..240 and y 160..240, that is columns 3-5 and rows 4-5.
            xx = (int) host.touchX - offsetX - (width / 2);
            yy = (int) host.touchY - host.dragOffsetY - offsetY;
            yy = yy - height;
            int nearestToBottomX = (int) Math.round((double) xx / (double) size) * size;
            int nearestToBottomY = (int) Math.round((double) yy / (double) size) * size;
            int nearestToBottomXAfterDrop = (int) Math.round((double) (nearestToBottomX + width) / (double) size) * size;
            int nearestToBottomYAfterDrop = (int) Math.round((double) (nearestToBottomY + height) / (double) size) * size;
            int startFrom = nearestToBottomX < 0 ? 0 : nearestToBottomX;
            int startAt = nearestToBottomY < 0 ? 0 : nearestToBottomY;
            int endAt = nearestToBottomXAfterDrop > maxX ? maxX : nearestToBottomXAfterDrop;
            int endBefore = nearestToBottomYAfterDrop > maxY ? maxY : nearestToBottomYAfterDrop;
            
            // Clears the previous move's highlight (state 1 back to 0) and un-marks previewed
            // completed lines (state 3 back to 2) before placing again.
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 9; j++) {
                    ImageView dummy = (ImageView) mainbox.getChildAt((i * 9) + j);
                    Tile tag = (Tile) dummy.getTag();
                    if (tag.color == 1) {
                        tag.color = 0;
                        tag.selectedIcon = null;
                        dummy.setImageDrawable(tag.normalIcon);
                    } else {
                        if (tag.color == 3) {
                            tag.color = 2;
                            dummy.setImageDrawable(tag.normalIcon);
                        }
                    }
                }
            }
            
            host.placeBlock(target, mainbox, startFrom, startAt, endAt, endBefore,  size);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    
    /**
     * Marks where the dragged piece would land. Every empty board cell whose pixel square lies
     * inside the snapped rectangle becomes a candidate. Each candidate is mapped back onto the
     * piece by subtracting the smallest candidate row and column, and is kept only if that piece
     * cell is drawn. The piece fits only when the kept count equals the number of drawn piece
     * cells; those cells then become state 1, their indices go to placedIndices, and any row or
     * column they complete is previewed through fillLine.
     */
    public final void placeBlock(FlexboxLayout preview, FlexboxLayout slots, int xStart, int yStart, int xMax, int yMax, int cellSize) {
        placedIndices = null;
        PieceTag tag = (PieceTag) preview.getTag();
        int x = 0;
        
        // Pieces that checkFit marked as having no room are never highlighted.
        if (!tag.valid) {
            return;
        }
        
        int seen = 0;
        ArrayList allotList = new ArrayList();
        int xG = 9;
        int yG = 9;
        
        for (int i = 0; i < 9; i++) {
        	seen = 0;
            for (int j = 0; j < 9; j++) {
                ImageView dummy = (ImageView) slots.getChildAt((i * 9) + j);
                Tile piece = (Tile) dummy.getTag();
                // seen is the column's pixel offset (j*cellSize) and x the row's (i*cellSize);
                // with cellSize 40, xStart 120 and xMax 240, only columns 3, 4 and 5 pass. Filled
                // cells are skipped, so a partly covered rectangle yields fewer candidates.
                if ((seen >= xStart && seen + cellSize <= xMax && x >= yStart && 
                    x + cellSize <= yMax) && piece.color == 0) {                    
                    android.graphics.Point grid = new android.graphics.Point();
                    // In these points x holds the row and y the column, matching the row*9+column
                    // child index.
                    grid.x = i;
                    grid.y = j;
                    allotList.add(grid);
                    if (i < xG) {
                        xG = i;
                    }
                    if (j < yG) {
                        yG = j;
                    }
                }                
                seen = seen + cellSize;
            }            
            x = x + cellSize;
        }
        
        ArrayList filledList = new ArrayList();
        
        for (Iterator i$ = allotList.iterator(); i$.hasNext();) {
            android.graphics.Point grid = (android.graphics.Point) i$.next();
            int xx = grid.x - xG;
            int yy = grid.y - yG;
            // Piece children are laid out row by row, shape[0].length per row; the bounds check
            // skips positions past the last child.
            int position = (xx * tag.shape[0].length) + yy;
            if(position < preview.getChildCount())
            {
            	ImageView view = (ImageView) preview.getChildAt(position);
	            if (null != view && view.getDrawable() != null) {
	                filledList.add(grid);
	            }
            }
        }
        
        int pieceCount = 0;
        
        for (int i  = 0; i < preview.getChildCount(); i++) {
            ImageView view = (ImageView) preview.getChildAt(i);
            if (view.getDrawable() != null) {
                pieceCount++;
            }            
        }
        
        // When the counts differ the piece does not fit here and nothing is marked, leaving
        // placedIndices null.
        if (filledList.size() == pieceCount) {
            
        	// the first drawn cell of the piece supplies the fill image
        	Drawable previewImage = null;
        	for (int i = 0; i < preview.getChildCount(); i++) {
        		Drawable drawable = ((ImageView) preview.getChildAt(i)).getDrawable();
        		if (drawable != null) {
        			previewImage = drawable;
        			break;
        		}
        	}
        	
            for (Iterator i$ = filledList.iterator(); i$.hasNext();) {
                android.graphics.Point grid = (android.graphics.Point) i$.next();
                int position = (grid.x * 9) + grid.y;
                ImageView view = (ImageView) slots.getChildAt(position);
                Tile visual = (Tile) view.getTag();
                // Cells are marked 1 before the line checks so that fillLine counts them as
                // occupied.
                visual.color = 1;
                if (placedIndices == null) {
                    placedIndices = new ArrayList();
                }                
                placedIndices.add(Integer.valueOf(position));                
            }            
            
            
            boolean match = false;
            
            for (Iterator i$ = filledList.iterator(); i$.hasNext();) {
                android.graphics.Point grid = (android.graphics.Point) i$.next();            	
                // Both the row and the column through each covered cell are checked; match records
                // whether any line would be completed.
                boolean linex = fillLine(slots, previewImage, grid, true);
                boolean liney = fillLine(slots, previewImage, grid, false);                
                if(!match)
                {
                    if(linex || liney)
                    {
                        match = true;
                    }
                }                
            }
            
            // fillLine paints whole lines in state 3, so the piece's own cells are set back to 1
            // here, keeping the piece image in selectedIcon for commitDrop. Without a completed
            // line these cells show panel.emptyCellDrawable instead of the piece image.
            for (Iterator i$ = filledList.iterator(); i$.hasNext();) {
                android.graphics.Point point = (android.graphics.Point) i$.next();
                int pos = (point.x * 9) + point.y;
                ImageView dummy = (ImageView) slots.getChildAt(pos);
                Tile tile = (Tile) dummy.getTag();
                tile.color = 1;
                tile.selectedIcon = previewImage;
                if (match) {
                	dummy.setImageDrawable(previewImage);
                } else {
                	dummy.setImageDrawable(panel.emptyCellDrawable);
                }
            }
        }
    }

    
    /**
     * Checks the row or column through coords. If none of its nine tiles is in state 0, apart from
     * coords itself, it sets all nine to state 3 with the filler image and returns true. It
     * returns false at the first empty tile before changing anything, so a failed check leaves the
     * line as it was.
     */
    public static boolean fillLine(FlexboxLayout root, Drawable filler, Point coords, boolean horizontal) {        
		for(int i=0;i<9;i++)
		{
			// Horizontal keeps row coords.x and walks the columns; otherwise column coords.y is
			// kept and the rows vary.
			int check = horizontal ? ((coords.x * 9) + i) : ((i * 9) + coords.y);
			int data = (coords.x * 9) + coords.y;
			ImageView dummy = (ImageView)root.getChildAt(check);
			Tile piece = (Tile)dummy.getTag();
			if(piece.color == 0 && check != data)
			{
				return false;
			}
		}
		
		for(int i=0;i<9;i++)
		{
			int check = horizontal ? ((coords.x * 9) + (i)) : ((i * 9) + coords.y);
			ImageView dummy = (ImageView)root.getChildAt(check);
			Tile piece = (Tile)dummy.getTag();
			piece.color = 3;
			dummy.setImageDrawable(filler);
		}
		return true;
    }
    
    
    /**
     * Composites a badge for gridData.state over panel.bonusCellDrawable at the view's measured
     * size, passing three fifths of the height (60 for a 100px cell) as the last size. The result
     * is stored as normalIcon so later redraws reuse it. The view must already be measured.
     */
    public final void drawCellBitmap(ImageView cellBlank, Tile gridData) {
    	ImageLoader imageLoader = ImageLoader.getInstance();
    	Drawable blank = panel.bonusCellDrawable;
    	int marker = gridData.state;
    	int width = cellBlank.getMeasuredWidth(),
    		height = cellBlank.getMeasuredHeight();
    	Bitmap rvValue = imageLoader.compositeBadge(activity, blank, marker, width, height, (cellBlank.getMeasuredHeight()*3/5));
		cellBlank.setImageBitmap(rvValue);
		gridData.normalIcon = new BitmapDrawable(activity.getResources(), rvValue);
    }
    
    
    /**
     * Turns highlighted cells into placed ones. On the host view every state 1 or 3 tile takes its
     * selectedIcon; piece cells may also pick up a timer or a numbered bonus, and every such tile
     * becomes state 2 owned by the piece. On other views tiles are only redrawn from their index,
     * state and icons, so tileCount stays zero. When tiles were placed, onLinesCleared gets the
     * recorded indices, and on the host view the piece is removed or hidden and placed is set.
     */
    public final void commitDrop(View sourceVal, FlexboxLayout parent) {
    	FlexboxLayout piece = (FlexboxLayout)sourceVal;
    	PieceTag tag = (PieceTag) piece.getTag();
    	
    	// A host piece with no room goes back to its slot untouched.
    	if (panel.isHostView && !tag.valid) {
        	piece.setVisibility(View.VISIBLE);
            return;
        }    	
    	
        int tileCount = 0;
        
        for(int i=0;i<9;i++)
        {
            for(int j=0;j<9;j++)
            {
                ImageView dummy = (ImageView)parent.getChildAt((i*9)+j);
                Tile tile = (Tile)dummy.getTag();
                if(panel.isHostView)
                {
                if(tile.color == 1 || tile.color == 3)
                {
	                tile.normalIcon = tile.selectedIcon;
	                dummy.setImageDrawable(tile.normalIcon);
	                
	                // a timer roll that hits skips the bonus roll
	                bonusRoll:
	                if (tile.color == 1)
	                {
	                	{
		                	// The roll hits when it equals one of 1..timeLimit/10; with timeLimit
		                	// 30 only rolls of 1, 2 or 3 hit. When that tenth falls outside 1..10
		                	// no roll can hit, and a hit stores half of scoreLimit in tile.index.
		                	int roll = AppHelper.randomInRange(1, 10);
		                	int thresHold = panel.gameState.timeLimit / 10;
		                	if ((thresHold > 0) && (thresHold <= 10))
		                	for(int kk = 1; kk <= thresHold; kk++)
		                	{
		                		if (roll == kk)
		                		{
					                tile.index = panel.gameState.scoreLimit / 2;
					                Drawable timerIcon = panel.timeoutDrawable;
					                dummy.setImageDrawable(timerIcon);
					                tile.normalIcon = timerIcon;
					                
					                break bonusRoll;
		                		}
		                	}
	                	}
	                	{
		        			// Same scheme with hintLimit; a hit gives the tile a state from
		        			// randomInRange(1, 9) and redraws it with drawCellBitmap.
		        			int rolln = AppHelper.randomInRange(1, 10);
		        			int thresHold =	panel.gameState.hintLimit / 10;
		        			if ((thresHold > 0) && (thresHold <= 10))
		        				for(int kk = 1; kk <= thresHold; kk++)
		        				{
		        					if (rolln == kk)
		        					{						
						                tile.state = AppHelper.randomInRange(1, 9);
				        		    	{
						                	drawCellBitmap(dummy, tile);
				        		    	}
				        		    	break;
		        					}
		        				}
	        			}
	                }
	                
	                // Completed-line tiles (state 3) also reach this point, so they too become
	                // state 2, take this piece as owner and are counted.
	                tile.color = 2;
	                tile.owner = tag;
	                tileCount += 1;
                }
                }
                else
                {
	                // Non-host views redraw from stored data: a positive index shows the timer
	                // icon, a positive state redraws the badge, and only tiles with neither fall
	                // back to selectedIcon or normalIcon.
	                if (tile.index > 0)
	                {
		                Drawable timerIcon = panel.timeoutDrawable;
		                dummy.setImageDrawable(timerIcon);
		                tile.normalIcon = timerIcon;
	                }
			        
			        if (tile.state > 0)
			        {
			        	drawCellBitmap(dummy, tile);
			        }
			        
			        if (!(tile.index > 0 || tile.state > 0))
			        {
		                if (tile.color == 1)
		                {
		                	dummy.setImageDrawable(tile.selectedIcon);
		                }
		                else
		                {	
		                	dummy.setImageDrawable(tile.normalIcon);
		                }
			        }
                }
            }
        }
        
        
        if (tileCount > 0)
        {
			// placedIndices holds the cells marked by the last placeBlock call.
			ArrayList vals = placedIndices;
			Board board = panel.gameHost.getPresenter().board;
			helper.onLinesCleared(sourceVal, parent, vals, null, board);
        }
        
        if (panel.isHostView)
        {
        	if (tileCount > 0)
	        {
	        	placed = true;
		        // The spare copy made in onDrop has flipped set and is removed outright; a tray
		        // piece is only hidden.
		        if (tag.flipped)
		        	((ViewGroup) piece.getParent()).removeView(piece);
		        else
		        	piece.setVisibility(View.INVISIBLE);
		        
		        panel.showHandHint();
	        }
	        else
	        	piece.setVisibility(View.VISIBLE);
        }
    }

    
    /**
     * Fits the piece inside boardLayout less 30dp: a wider-than-tall shape divides the width by
     * its column count, otherwise the height is divided by its row count. Example: a 3-column,
     * 2-row shape in a 600px-wide layout at 3px per dp gives (600 - 90) / 3 = 170. boardLayout
     * must be measured, or the result can be zero or negative.
     */
    public final int computeCellSize(PieceTag gridData) {
    	int cellSize;
        if(gridData.shape.length < gridData.shape[0].length)
        {
        	int padding = 30;
        	cellSize = (boardLayout.getMeasuredWidth()-AppUtils.dpToPx(activity,padding)) / gridData.shape[0].length;
        }
        else
        {
            cellSize = (boardLayout.getMeasuredHeight()-AppUtils.dpToPx(activity,30)) / gridData.shape.length;
        }
        
        return cellSize;
    }
    

    /**
     * Turns the shape a quarter turn clockwise by writing shape[i][j] to grid[j][rows-1-i] in a
     * new columns-by-rows array; only shape changes, and callers re-render. Example: [[a,b],[c,d]]
     * becomes [[c,a],[d,b]], and a 1x3 row becomes a 3x1 column.
     */
    public static void rotate(PieceTag gridData) {        
        int xx = gridData.shape[0].length;
        int yy = gridData.shape.length;
        int grid [][] = new int [xx][yy];
        
        int horizontalLine = 0;
        int verticalLine = yy-1;
        
        for(int i = verticalLine; i >= 0; i--)
        {    
            for(int j = 0, k = horizontalLine;j < gridData.shape[0].length ; j++,k++)
            {
                grid[k][verticalLine-i] = gridData.shape[i][j];
            }
        }
        
        
        gridData.shape = grid;
    }

    
    public final Bitmap decodeIcon(int resId) {
        Resources res = activity.getResources();
        return BitmapFactory.decodeResource(res, resId);
    }

    
    /**
     * Loads the 24 frames only while the shared list is empty, each resized to a square of 80% of
     * the root view's measured width (800px for a 1000px-wide root); the size is fixed by
     * whichever instance loads first.
     */
    public final ArrayList loadBombFrames() {
        if (bombFrames.size() == 0)
        {
        	for(int i = 0; i < 24; i ++)
        	{
        		String str = ValueUtils.appendIntToString(i, "effects/bomb/frame_");
        		Bitmap bmp = app.util3.AppUtils.loadCandyBitmap(activity, str);
				int candySize = (int) Math.round(this.panel.rootView.getMeasuredWidth() * 0.8);
				ImageLoader imageLoader = ImageLoader.getInstance();
				Bitmap resized = imageLoader.resizeBitmap(bmp, candySize, candySize, true);
        		bombFrames.add(resized);
        	}
        }
		return bombFrames;
    }

    
    /**
     * Decodes the ten block icons once into the shared list; later calls return the same list
     * until recycleBitmaps clears it.
     */
    public final ArrayList loadBlockBitmaps() {
        if(blockBitmaps.size() == 0)
        {
            blockBitmaps.add(this.decodeIcon(R.drawable.icon_jblock_bf1));
            blockBitmaps.add(this.decodeIcon(R.drawable.icon_jblock_bf2));
            blockBitmaps.add(this.decodeIcon(R.drawable.icon_jblock_bf3));
            blockBitmaps.add(this.decodeIcon(R.drawable.icon_jblock_bf4));
            blockBitmaps.add(this.decodeIcon(R.drawable.icon_jblock_bf5));
            blockBitmaps.add(this.decodeIcon(R.drawable.icon_jblock_bf6));
            blockBitmaps.add(this.decodeIcon(R.drawable.icon_jblock_bf7));
            blockBitmaps.add(this.decodeIcon(R.drawable.icon_jblock_bf8));
            blockBitmaps.add(this.decodeIcon(R.drawable.icon_jblock_bf9));
            blockBitmaps.add(this.decodeIcon(R.drawable.icon_jblock_bf10));
        }        
        
        return blockBitmaps;
    }

    
    /**
     * Returns the first FlexboxLayout child of boardLayout, taken as the spare piece, or null when
     * there is none.
     */
    public final FlexboxLayout findPreviewLayout() {
    	for(int i=0;i<boardLayout.getChildCount();i++)
    	{
    		if(boardLayout.getChildAt(i) instanceof FlexboxLayout)
    		{
    			return (FlexboxLayout) boardLayout.getChildAt(i);
    		}
    	}
    	
    	return null;
    }

    
    /**
     * Cell size is worked out once and cached: on the host view from the screen width less 70dp,
     * otherwise from gameContainer's width less 60dp, divided by 9. Example: 1080px at 3px per dp
     * gives (1080 - 210) / 9 = 96. A zero result, as from an unmeasured container, is recomputed
     * on the next call.
     */
    public final int getCellSize() {
        if (cellSize == 0)
        {
        	if(panel.isHostView)
            {
                cellSize = (AppUtils.getScreenSize(activity).x - AppUtils.dpToPx(activity,70)) / 9;
            }
            else
            {
                cellSize = (panel.gameContainer.getWidth()-AppUtils.dpToPx(activity,60)) / 9;
            }
        }
        
        return cellSize;
    }
    

    /**
     * Cached icon size of 0.45 of the screen width split into 15: 1080px gives 32.4, rounded to
     * 32.
     */
    public final int getIconSize() {
        if (iconSize == 0)
        {
            iconSize = Math.round(AppUtils.getScreenSize(activity).x * 0.45f / 15.0f);
        }        
        
        return iconSize;
    }

    
    /**
     * Tests (x, y) against the target's bounds taken relative to layoutOrigin, edges included, so
     * the point must be in layoutOrigin's coordinate space.
     */
    public final boolean isInside(int x, int y, ViewGroup target) {
    	Point point = AppUtils.getLocationOnScreen(target);
        if (x >=  (point.x - layoutOrigin.x) && 
                x <=  (point.x - layoutOrigin.x) + target.getWidth() &&
                y >=  (point.y - layoutOrigin.y) &&
                y <=  (point.y - layoutOrigin.y) + target.getHeight()) 
        {
            return true;
        }
        
        return false;
    }

    
    /**
     * Decides whether the piece fits anywhere on the board and marks it: alpha 1 and valid when it
     * does, alpha 0.55 and not valid when it does not. Each empty cell is tried as the landing
     * spot of the piece's first drawn cell, and the piece fits if every drawn cell, shifted the
     * same way, lands on an empty cell. A hidden piece returns true without changing its alpha or
     * valid flag; a board with no empty cell never fits.
     */
    public static boolean checkFit(FlexboxLayout piece, FlexboxLayout parent) {        
        int count = 0;
        
        if(piece.getVisibility() != View.VISIBLE)
        {
            return true;
        }
        
        PieceTag tag = (PieceTag) piece.getTag();
        ArrayList allotList = new ArrayList();
        ArrayList filledList = new ArrayList();
        
        // Collects drawn piece cells as (row, column) in row-major order, so the first one anchors
        // the shift.
        for (int i = 0; i < tag.shape.length; i++) {
            for (int j = 0; j < tag.shape[0].length; j++) {
                int position = (i*tag.shape[0].length) + j;
                
                if((position) < piece.getChildCount())
                {
	                ImageView view = (ImageView) piece.getChildAt(position);
	                if (null == view || view.getDrawable() == null) {
	                	continue;
	                }
	               
	                android.graphics.Point grid = new android.graphics.Point();
	                grid.x = i;
	                grid.y = j;
	                allotList.add(grid);
                }
            }
        }
        
        // filledList gathers the board's empty (state 0) cells, which serve both as anchors and as
        // allowed targets.
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                ImageView dummy = (ImageView) parent.getChildAt((i * 9) + j);
                Tile piece_ = (Tile) dummy.getTag();
                if (piece_.color == 0) {
                    android.graphics.Point grid = new android.graphics.Point();
                    grid.x = i;
                    grid.y = j;                    
                    filledList.add(grid);
                }              
            }
        }
        
        boolean fits = false;
        
        for (Iterator i$ = filledList.iterator(); i$.hasNext();) {
            android.graphics.Point point = (android.graphics.Point) i$.next();
            fits = true;
            int xTrans = 0;
            int yTrans = 0;
            count = 0;
            
            for (Iterator i$1 = allotList.iterator(); i$1.hasNext();) {
                android.graphics.Point grid = (android.graphics.Point) i$1.next();
                // The shift is fixed by the first piece cell: anchor (4,5) with first cell (0,1)
                // gives a shift of (4,4) for every cell.
                if (count == 0) {
                    xTrans = point.x - grid.x;
                    yTrans = point.y - grid.y;
                }
                
                int shiftedX = grid.x + xTrans;
                int shiftedY = grid.y + yTrans;

                boolean flag = false;                
                for (Iterator i$2 = filledList.iterator(); i$2.hasNext();) {
                    android.graphics.Point fGrid = (android.graphics.Point) i$2.next();                    
                    if (shiftedX == fGrid.x && shiftedY == fGrid.y) {
                        flag = true;
                        break;
                    }                    
                }                
                
                if (!flag) {
                    fits = false;
                    break;
                }                
                
                count = count + 1;
            }
            
            if(fits)
            {
                break;
            }
        }
        
        PieceTag piece_ = (PieceTag) piece.getTag();
        if (fits) {
            piece.setAlpha(1.0f);
            piece_.valid = true;            
        } else {
            piece.setAlpha(0.55f);
            piece_.valid = false;            
        }
        
        return fits;
    }

    
    /**
     * Recycles every shared bitmap and empties both lists so the next load decodes them again; an
     * exception is reported and not rethrown.
     */
    public static void recycleBitmaps() {
        try
        {
        	for (Bitmap bm : (ArrayList<Bitmap>) blockBitmaps)
        	{
        		bm.recycle();
        	}
        	blockBitmaps.clear();
        	for (Bitmap bm : (ArrayList<Bitmap>) bombFrames)
        	{
        		bm.recycle();
        	}
        	bombFrames.clear();
        }
        catch (Exception e)
        {
        	CrashReporter.instance.reportSafely(e, true);
        }
    }
    
}
