/*
 * Runs the drag-and-drop placement of block pieces onto a 9×9 grid of cell views and the blast
 * effects that follow. A touch gesture calls the companion functions beginDrag, onDrag and
 * commitBlock in that order. They share this instance's drag fields: touch points, origin,
 * dragging, currentDrag, highlightIndices and placed. During the drag, onDrag snaps the piece to
 * cell bounds and placeBlock marks matching empty cells as preview and completed rows or columns
 * as blast. On release, commitBlock commits the preview through applyPlacement, or sends the piece
 * back, copies it to the keeper slot or rotates it. CustomDragLayout draws the DragState bitmap
 * and steps BlastAnimation frames from bitmap lists kept in the companion object.
 */
package com.mobile.eris.broadcast.game

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.google.android.flexbox.AlignContent
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.mobile.android.eris.R
import com.mobile.eris.activity.LiveVideoBroadcastActivity

import image.BitmapUtils
import util.RandomUtils
import app.util.ViewHelper as ViewUtils
import util.log.Logger

import java.util.ArrayList

// 셀 상태: 0 = 빈 셀, 1 = ghost(배치 미리보기), 2 = 채워짐, 3 = 파괴 예정(blast)
@Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
class JBlockEvent(val activity: LiveVideoBroadcastActivity, val board: GameBoard)
{
	/**
	 * Container that findPlacementLayout scans for the keeper piece and getBlockSize measures; it
	 * is dereferenced with !!, so it must be set before keeper-mode code runs.
	 */
	var boardLayer: RelativeLayout? = null
	/**
	 * Each new DragState sets this to one cell size; it lifts the drawn piece above the finger and
	 * is subtracted again in onDrag's snap math.
	 */
	var dragOffsetY: Int = 0
	var placed: Boolean = false // 해당 특수 블록이 놓여서 소모 되었는지.
	/**
	 * True while the lifted touch point is at or to the right of and below boardOrigin; while
	 * true, onDrag computes no preview and commitBlock takes the keeper-copy branch.
	 */
	var dragging: Boolean = false
	var touchX: Float = 0f	// touch point x
	var touchY: Float = 0f	// touch point y
	/**
	 * commitBlock compares touchY with this plus 40dp to decide whether to rotate the piece.
	 */
	var dragStartY: Float = 0f
	/**
	 * Cached by getCellSize; 0 means not yet computed.
	 */
	private var cellSize: Int = 0
	private var blockSize: Int = 0
	/**
	 * touchStart minus origin gives the touch start relative to the board in onDrag; origin is
	 * also subtracted from window locations in isInside.
	 */
	var touchStart: Point = Point()
	var origin: Point = Point()
	var boardOrigin: Point = Point()
	var lastPoint: Point = Point()
	var currentDrag: DragState? = null
	/**
	 * Reset at the start of every placeBlock and refilled with flat indices (row*9+column);
	 * applyPlacement passes it to clearLines.
	 */
	var highlightIndices: ArrayList<Int>? = null	// 배치 시뮬레이션 highlight.
	val blocks: ArrayList<BlastAnimation> = arrayListOf()
	val dragController: DragController = DragController(activity, board, this)

	init
	{
		for(i in 0 until 9) blocks.add(BlastAnimation())
		for(i in 0 until 9) blocks.add(BlastAnimation())
	}

	/**
	 * One explosion effect centred at posX/posY; stage picks the large bomb frames (stage ≥
	 * frameSkip) or the small blast frames, and frameIndex walks the chosen list.
	 */
	inner class BlastAnimation
	{
		var posX:Int = 0
		var posY:Int = 0
		var frameIndex: Int = 0
		var lastFrameTime: Long = 0
		var stage:Int = 0
		var frame: BlastFrame? = null

		inner class BlastFrame
		{
			var bitmap: Bitmap? = null
		}

		// Returns the current frame and advances to the next bitmap when no frame exists yet or
		// when the interval has passed (over 12 ms for bomb frames, over 30 ms for blast frames).
		// With ten blast bitmaps, the call made after index 9 returns null, which tells
		// CustomDragLayout.onDraw to drop the animation.
		fun nextFrame(): BlastFrame?
		{
			val event = this@JBlockEvent

			// stage 가 frameSkip 이상이면 폭탄 프레임.
			val f = if(stage >= frameSkip)
			{
				if(frameIndex < event.getBombFrames().size) // bitmap animation
				{
					// 속도 조절.
					if(System.currentTimeMillis() - lastFrameTime > 12 || frame == null)
					{
						frame = BlastFrame()
						frame!!.bitmap = event.getBombFrames()[frameIndex++]
						lastFrameTime = System.currentTimeMillis()
						frame
					}
					else
						frame
				}
				else
					null
			}
			else // draw frames
			{
				if(frameIndex < event.getBlastBitmaps().size) // bitmap animation
				{
					// 속도 조절.
					if(System.currentTimeMillis() - lastFrameTime > 30 || frame == null)
					{
						frame = BlastFrame()
						frame!!.bitmap = event.getBlastBitmaps()[frameIndex++]
						lastFrameTime = System.currentTimeMillis()
						frame
					}
					else
						frame
				}
				else
					null
			}

			// Resetting lets the same object start again from the first frame.
			if(f == null)
				frameIndex = 0

			// Requesting another onDraw here keeps the animation advancing with no timer; the view
			// is looked up on every call.
			event.board.boardView.findViewById<CustomDragLayout>(R.id.broadcast_jblock_blast_view).invalidate()

			return f
		}
	}

	/**
	 * Snapshot of the piece being dragged: a captured bitmap of the source view, its target size
	 * in cells times cell size, and the scale and draw position that CustomDragLayout.onDraw uses.
	 */
	inner class DragState(
			val source: View,
			val target: View,
			touchX: Int,
			touchY: Int)
	{
		var drawX: Int = 0
		var drawY: Int = 0
		var touchX: Int = touchX
		var touchY: Int = touchY
		var scaleX: Float = 0f
		var scaleY: Float = 0f
		var width: Int = 0
		var height: Int = 0
		val originalWidth: Int
		val originalHeight: Int
		var bitmap: Bitmap? = null

		init
		{
			// Side effect on the outer instance, so the lift is recomputed from the current cell
			// size at each drag start.
			dragOffsetY = Math.round(1.toFloat() * getCellSize())
			val state = source.tag as BlockData.BlockState
			// Width is columns × cell size and height is rows × cell size; a 2-row, 3-column shape
			// with 40 px cells gives 120×80.
			width = state.shape[0].size * getCellSize()
			height = state.shape.size * getCellSize()
			originalWidth = width
			originalHeight = height

			// drag 되는 블럭 비트맵
			bitmap = BitmapUtils.instance().captureView(source, source.width, source.height)

			// 놓을수 없는 모양은 반투명처리.
			if(!state.fit)
			{
				// A transparent ARGB_8888 copy with the capture drawn at alpha 140 of 255, so a
				// piece that cannot fit is shown faded.
				val temp = Bitmap.createBitmap(bitmap!!.width, bitmap!!.height, Bitmap.Config.ARGB_8888)
				val build = Canvas(temp)
				build.drawARGB(0, 0, 0, 0)
				val paint = Paint()
				paint.alpha = 140
				build.drawBitmap(bitmap!!, 0f, 0f, paint)
				bitmap = temp
			}

			updateScale()
		}

		/**
		 * onDraw scales the canvas before drawing, so drawX and drawY are divided by the scale.
		 * The piece is centred on the touch horizontally, with its bottom dragOffsetY above the
		 * touch. Example: width 120 and source.width 60 give scaleX 2; touchX 200 gives drawX
		 * (200-60)/2 = 70, which lands at 140 on screen, centring the 120 px piece on 200.
		 */
		fun updateScale()
		{
			scaleX = width.toFloat()/source.width
			scaleY = height.toFloat()/source.height
			drawX = ((touchX - width / 2)/scaleX).toInt()
			drawY = ((touchY - height - dragOffsetY)/scaleY).toInt()
		}
	}

	/**
	 * Collects each empty cell whose cell-aligned box lies fully inside the snapped pixel
	 * rectangle and keeps those whose offset from the top-left collected cell hits a drawn cell of
	 * the shape. The preview is applied only when that count equals the number of drawn shape
	 * cells. Pieces with fit false return before anything is marked.
	 */
	fun placeBlock(blockLayout: FlexboxLayout,
				   placementLayout: FlexboxLayout,
				   startX: Int,
				   startY: Int,
				   endX: Int,
				   endY: Int, interval: Int)
	{
		// Cleared first, so a position that no longer matches leaves no indices for clearLines.
		highlightIndices = null
		val state = blockLayout.tag as BlockData.BlockState
		if(!state.fit)
			return

		// check shape match.
		val indices = ArrayList<Point>()
		// 범위 안의 빈 셀 인덱스를 뽑는다.
		var blockLeft: Int = 9
		// Starting at 9, past the largest index 8, lets the first collected cell set the minimum;
		// as assigned below, blockLeft holds the smallest row and blockTop the smallest column.
		var blockTop: Int = 9

		var topAnchor = 0
		// topAnchor and leftAnchor are the cell's top and left edges in pixels and advance by
		// interval per row and column. With interval 40, startX 80 and endX 200, only columns 2 to
		// 4 qualify.
		for(y in 0 until 9)
		{
			var leftAnchor = 0
			for(x in 0 until 9)
			{
				val tag = (placementLayout.getChildAt(y*9+x) as ImageView).tag as BlockData.Cell

				if(leftAnchor < startX ||
				   leftAnchor + interval > endX ||
				   topAnchor < startY ||
				   topAnchor + interval > endY ||
				   tag.state != 0)
				{
					leftAnchor += interval

					continue
				}

				// placement.
				val indexPoint = Point()
				// In the placement code Point.x holds the row and Point.y the column, so the flat
				// index is x*9+y.
				indexPoint.x = y
				indexPoint.y = x
				indices.add(indexPoint)
				if(y < blockLeft)
					blockLeft = y
				if(x < blockTop)
					blockTop = x
				leftAnchor += interval
			}

			topAnchor += interval
		}

		val anchor = ArrayList<Point>()
		for(p in indices)
		{
			// 이동 될 shape.
			val index = (p.x - blockLeft) * state.shape[0].size + (p.y - blockTop)
			if(index < blockLayout.childCount)
			{
				val image = blockLayout.getChildAt(index) as ImageView?
				if(image != null && image.drawable != null)
				{
					anchor.add(p)
				}
			}
		}

		// 이동 될 영역 수.
		var shapeSize = 0
		for(i in 0 until blockLayout.childCount)
			if((blockLayout.getChildAt(i) as ImageView).drawable != null)
				shapeSize++

		// 이동 될 경우 shape 사이즈와 next box shape 개수 일치.
		if(anchor.size == shapeSize)
		{
			// 블럭의 첫 drawable.
			var tempDrawable: Drawable? = null
			for(i in 0 until blockLayout.childCount)
			{
				val drawable = (blockLayout.getChildAt(i) as ImageView).drawable
				if(drawable != null)
				{
					tempDrawable = drawable
					break
				}
			}

			// 나중에 애니매이션 처리를 위해 highlight 셀들의 인덱스를 취한다.
			for(point in anchor)
			{
				val index = point.x*9+point.y
				(placementLayout.getChildAt(index) as ImageView).let { (it.tag as BlockData.Cell).state = 1 }
				if(highlightIndices == null)
					highlightIndices = ArrayList()
				highlightIndices!!.add(index)
			}

			// Set when any anchor completes a row or a column; the preview then shows the piece's
			// own drawable instead of board.blockDrawable.
			var green = false

			// 가로, 세로 라인 검사.
			for(point in anchor)
			{
				val up = highlightCells(placementLayout, tempDrawable, point, true)
				val down = highlightCells(placementLayout, tempDrawable, point, false)
				if(!green && (up || down))
					green = true
			}

			// 배치될 상자들 추가.
			for(point in anchor)
			{
				val view = placementLayout.getChildAt(point.x*9+point.y) as ImageView
				val tag = view.tag as BlockData.Cell
				// This puts anchors back to 1 even if highlightCells set them to 3, so only the
				// non-anchor cells of a completed line stay in state 3.
				tag.state = 1
				tag.image = tempDrawable
				view.setImageDrawable(if(green) tempDrawable else board.blockDrawable)
			}
		}
	}

	/**
	 * rowOrColumn true scans row point.x and false scans column point.y. The line counts as
	 * complete when no cell except the point itself is in state 0, so states 1, 2 and 3 count as
	 * occupied. A complete line has all nine cells set to state 3 and given tempDrawable, and the
	 * function returns true.
	 */
	fun highlightCells(placementLayout: FlexboxLayout, tempDrawable: Drawable?, point: Point, rowOrColumn: Boolean): Boolean
	{
		var fitAll = true
		for(i in 0 until 9)
		{
			val index = if(rowOrColumn) point.x*9+i else i*9+point.y
			val currentIndex = point.x*9+point.y
			val current = (placementLayout.getChildAt(index) as ImageView).tag as BlockData.Cell
			if(current.state == 0 && index != currentIndex)
			{
				fitAll = false
				break
			}
		}

		if(fitAll)
		{
			for(i in 0 until 9)
			{
				val index = if(rowOrColumn) point.x*9+i else i*9+point.y
				val view = placementLayout.getChildAt(index) as ImageView
				val tag = view.tag as BlockData.Cell

				tag.state = 3
				view.setImageDrawable(tempDrawable)
			}

			return true
		}

		return false
	}

	@Suppress("UNCHECKED_CAST")
	companion object
	{
		const val frameSkip = 4 // 이 stage 부터 폭탄 프레임 사용.
		// Shared by every instance through the companion object; the getters fill them on first
		// use and recycleBitmaps empties them.
		val blastBitmaps = ArrayList<Bitmap>()
		val bombFrames = ArrayList<Bitmap>()

		// Rotates the shape matrix 90° clockwise by replacing it with a new array: source row y
		// becomes column size-1-y. Example: [[1,2,3],[4,5,6]] becomes [[4,1],[5,2],[6,3]]. The
		// angle is left for the caller.
		fun rotate(state: BlockData.BlockState)
		{
			val size = state.shape.size
			val newMap = Array(state.shape[0].size){ IntArray(size) }
			// 회전.
			val jx = size - 1
			for(y in size-1 downTo 0)
			{
				val i = jx - y
				var j = 0
				for(x in 0 until state.shape[0].size)
				{
					newMap[j++][i] = state.shape[y][x]
				}
			}

			state.shape = newMap
		}

		// Hit-tests the origin-relative point against the parents of the three placement boxes,
		// then the keeper layout on boardLayer; a later match overrides an earlier one. The drag
		// starts only if the matched layout is VISIBLE. The source is the group's first child for
		// the boxes but the keeper layout itself. It returns whether currentDrag was created.
		fun beginDrag(event: JBlockEvent, v: View, x: Int, y: Int) : Boolean
		{
			with(event)
			{
				// find drag source.
				// main board
				val layout1 = v.findViewById<FlexboxLayout>(R.id.broadcast_jblock_placement1)
				val layout2 = v.findViewById<FlexboxLayout>(R.id.broadcast_jblock_placement2)
				val layout3 = v.findViewById<FlexboxLayout>(R.id.broadcast_jblock_placement3)
				val group1 = layout1.parent as ViewGroup
				val group2 = layout2.parent as ViewGroup
				val group3 = layout3.parent as ViewGroup
				var source: View? = null
				var t = false
				if(isInside(x, y, group1))
				{
					source = group1.getChildAt(0)
					t = layout1.visibility == View.VISIBLE
				}
				else if(isInside(x, y, group2))
				{
					source = group2.getChildAt(0)
					t = layout2.visibility == View.VISIBLE
				}
				if(isInside(x, y, group3))
				{
					source = group3.getChildAt(0)
					t = layout3.visibility == View.VISIBLE
				}

				// keeper mode
				val layout = findPlacementLayout()
				if(layout != null && isInside(x, y, layout.parent as ViewGroup)) // 배치모드에 이동될 블록일 경우.
				{
					source = layout
					t = source.visibility == View.VISIBLE
				}

				currentDrag = if(t && source != null) event.DragState(source, v, x, y) else null
				return currentDrag != null
			}
		}

		/**
		 * 이 함수 수정시에는 테스트가 반드시 필요 합니다.
		 */
		fun onDrag(event: JBlockEvent, x:Float, y: Float, draggingView: View, v: View)
		{
			// Stores the raw touch, then checks whether the lifted point is over the board. If so,
			// the drag bitmap is resized to draggingView and no preview is computed. If not, the
			// previous preview is cleared and placeBlock is run on the snapped rectangle.
			with(event)
			{
				touchX = x
				touchY = y
				var b = false
				val mainBox = v.findViewById<FlexboxLayout>(R.id.broadcast_jblock_mainbox)

				try
				{
					val tx = touchX.toInt()
					// Adding origin.y and subtracting dragOffsetY moves the touch into
					// boardOrigin's space, at the lifted position where the piece is drawn.
					val ty = touchY.toInt() + origin.y - dragOffsetY

					if(tx >= boardOrigin.x && ty >= boardOrigin.y)
					{
						//board 위에 존재.
						dragging = true
						currentDrag!!.width = draggingView.width
						currentDrag!!.height = draggingView.height
						currentDrag!!.updateScale()
					}
					else
					{
						// The original size is restored only on the change from over-board to
						// off-board.
						if(dragging)
						{
							currentDrag!!.width = currentDrag!!.originalWidth
							currentDrag!!.height = currentDrag!!.originalHeight
							currentDrag!!.updateScale()
						}
						dragging = false
					}

					b = dragging
				}
				catch(ignored: Exception)
				{
					Logger.e(ignored, true)
				}

				// 일반 처리
				if(!b)
				{
					try
					{
						val flexbox = draggingView as FlexboxLayout
						if(flexbox.tag != null)
						{
							val cellSize = event.getCellSize()
							val state = flexbox.tag as BlockData.BlockState
							val renderWidth = state.shape[0].size * cellSize
							val renderHeight = state.shape.size * cellSize
							val boardWidth = cellSize * 9
							val boardHeight = cellSize * 9

							// 전체 보드로부터 블럭 터치 시작점.
							val dx = touchStart.x - origin.x
							val dy = touchStart.y - origin.y

							// Top-left of the piece as drawn: centred horizontally, with its
							// bottom lifted by dragOffsetY.
							val px = x.toInt() - dx - renderWidth / 2
							val py = y.toInt() - dragOffsetY - dy - renderHeight

							// 셀 단위로 스냅(반올림)
							var startX = Math.round(px.toDouble() / cellSize).toInt() * cellSize
							var startY = Math.round(py.toDouble() / cellSize).toInt() * cellSize
							var endX = Math.round((renderWidth + startX).toDouble() / cellSize).toInt() * cellSize
							var endY = Math.round((renderHeight + startY).toDouble() / cellSize).toInt() * cellSize
							startX = if(startX < 0) 0 else startX
							startY = if(startY < 0) 0 else startY
							endX = if(endX > boardWidth) boardWidth else endX
							endY = if(endY > boardHeight) boardHeight else endY

							// clear prev highlight.
							for(i in 0 until 9)
							{
								for(j in 0 until 9)
								{
									val imgView = mainBox.getChildAt(i*9+j) as ImageView
									val cellTag = imgView.tag as BlockData.Cell
									when
									{
										// Undoes the last preview: preview cells become empty and
										// drop their image, blast cells go back to filled, and
										// other states skip the redraw.
										cellTag.state == 1 -> {
											cellTag.state = 0
											cellTag.image = null
										}

										cellTag.state == 3 -> {
											cellTag.state = 2
										}

										else -> continue
									}

									imgView.setImageDrawable(cellTag.drawable)
								}
							}

							placeBlock(flexbox, mainBox, startX, startY, endX, endY, cellSize)
						}
					} catch(ignored: Exception){ Logger.e(ignored, true) }
				}
			}
		}

		// Runs on release. If not over the board, it commits through applyPlacement; when placed
		// is set, it sends "drag_placed", otherwise the piece snaps or animates back. Over the
		// board, it rebuilds the keeper layout from a copy of the piece. While nothing is placed,
		// it clears preview cells and may rotate the piece.
		fun commitBlock(event: JBlockEvent, commitView: View, v: View)
		{
			with(event)
			{
				val mainBox = v.findViewById<FlexboxLayout>(R.id.broadcast_jblock_mainbox)

				// commitView로 작업 진행.
				var finView = commitView
				var copied = false
				val controller = dragController
				if(!dragging)
				{
					//drag가 아닐때에만 commit
					applyPlacement(commitView, mainBox)

					if(placed)
					{
						controller.board.sendEvent("drag_placed", 99999)
						controller.dragView.visibility = View.GONE
					}
					else
					{
						commitView.visibility = View.INVISIBLE
						val state = commitView.tag as BlockData.BlockState
						val owner = controller.event
						val width = owner.getCellSize() * state.shape[0].size
						val height = owner.getCellSize() * state.shape.size
						val anchor = ViewUtils.getLocation(v)
						val boardOriginPoint = ViewUtils.getLocation(commitView)

						// 블럭 원래 위치보다 아래에서 놓으면 그대로 복귀.
						if(owner.touchY > boardOriginPoint.y - anchor.y)
						{
							controller.dragView.visibility = View.GONE
							commitView.visibility = View.VISIBLE
						}
						else
						{
							// 드랍 애니매이션 -> 원래 위치로 이동.
							boardOriginPoint.x = boardOriginPoint.x - anchor.x - (width - commitView.width)/2
							boardOriginPoint.y = boardOriginPoint.y - anchor.y - (height - commitView.height)/2
							controller.prepareDragView(v, commitView as FlexboxLayout, owner.getCellSize())

							controller.dragView.x = owner.touchX
							controller.dragView.y = owner.touchY
							controller.dragView.post(DragSettleAction(controller, boardOriginPoint, commitView))
						}
					}
				}
				else
				{
					// Records whether the dragged view was the keeper layout itself, read before
					// that layout is replaced.
					copied = boardLayer!! == commitView.parent

					controller.board.sendEvent("drag_keeper_placed", 999912)
					val state = commitView.tag as BlockData.BlockState

					// copy from original.
					val old = findPlacementLayout() // 기존 배치 영역 -> placed 되고 남아 있을 때.
					if(old != null)
						boardLayer!!.removeView(old)
					val layout = FlexboxLayout(activity)
					val param = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
					param.addRule(RelativeLayout.CENTER_IN_PARENT)
					layout.layoutParams = param
					layout.alignContent = AlignContent.STRETCH
					layout.alignItems = AlignItems.STRETCH
					layout.flexWrap = FlexWrap.WRAP
					// The copy is marked keeper, so applyPlacement later removes this layout from
					// its parent instead of hiding it.
					val st = BlockData.BlockState()
					st.let {
						it.fit = state.fit
						it.level = state.level
						it.shape = state.shape
						it.variant = state.variant
						it.colorIndex = state.colorIndex
						it.angle = state.angle
						it.keeper = true
						it.count = state.count
					}

					// 새로운 블럭모양 사이즈 정렬을 위함.
					val size = getBlockSize(st)

					board.attachBlock(layout, st, size, false, true)
					boardLayer!!.addView(layout)
					controller.dragView.visibility = View.GONE

					board.refresh() // to update all board.

					finView = layout
				}

				// cell image initialize.
				if(!placed)
				{
					for(i in 0 until 9)
					{
						for(j in 0 until 9)
						{
							val imgView = mainBox.getChildAt(i*9+j) as ImageView
							val cellTag = imgView.tag as BlockData.Cell
							if(cellTag.state == 1)
							{
								cellTag.state = 0
								cellTag.image = null
								imgView.setImageDrawable(cellTag.drawable)
							}
						}
					}

					// 시작점보다 아래에서 놓으면 회전 처리.
					if(touchY > (dragStartY + ViewUtils.dpToPx(activity, 40)) && (!dragging || copied))
					{
						val place = boardLayer == finView.parent

						if(finView.visibility == View.VISIBLE)
						{
							val state = finView.tag as BlockData.BlockState
							rotate(state)
							// The angle grows by 90 each turn with no wrap at 360.
							state.angle += 90
							// Pieces on boardLayer are sized by getBlockSize and the others by the
							// fixed getBlockSizeOrigin.
							val size = if(place) getBlockSize(state) else getBlockSizeOrigin()
							event.board.attachBlock(finView as FlexboxLayout, state, size, true, false)
						}
					}
				}
			}
		}

		// A hidden layout returns true untouched. Otherwise it tries each empty board cell as the
		// spot for the shape's first filled cell and succeeds if every filled cell lands on an
		// empty cell. Offsets outside 0..8 never match, so off-board positions fail. Sets alpha 1
		// or 0.55 and state.fit, and returns the result.
		fun updateFitState(blockLayout: FlexboxLayout, mainBox: FlexboxLayout) : Boolean
		{
			if(blockLayout.visibility != View.VISIBLE)
				return true

			val state = blockLayout.tag as BlockData.BlockState
			// blocklayout 상태 갱신.
			val shapeWithDrawable = java.util.ArrayList<Point>()
			for(i in 0 until state.shape.size)
			{
				for(j in 0 until state.shape[0].size)
				{
					val index = i*state.shape[0].size+j

					// 범위 초과 체크.
					if(index < blockLayout.childCount)
					{
						val image = blockLayout.getChildAt(index) as ImageView?
						if (image != null && image.drawable != null) {
							val point = Point()
							point.x = i
							point.y = j
							shapeWithDrawable.add(point)
						}
					}
				}
			}

			// update fill status.
			val fillPoint = java.util.ArrayList<Point>()
			for(x in 0 until 9)
			{
				for(y in 0 until 9)
				{
					val index = x*9+y
					val view = mainBox.getChildAt(index) as ImageView
					val cell = view.tag as BlockData.Cell

					if(cell.state == 0)
					{
						val point = Point()
						point.x = x
						point.y = y
						fillPoint.add(point)
					}
				}
			}

			var fit: Boolean

			// 적합한 장소 찾는다.
			var isFound = false
			for(p in fillPoint)
			{
				fit = true
				var baseX = 0
				var baseY = 0

				for(shape in shapeWithDrawable)
				{
					// first point.
					if(shape === shapeWithDrawable[0])
					{
						baseX = p.x - shape.x
						baseY = p.y - shape.y
					}

					val x = shape.x + baseX
					val y = shape.y + baseY
					var fitOne = false
					for(empty in fillPoint)
					{
						if(x == empty.x && y == empty.y)
						{
							fitOne = true
							break
						}
					}

					if(!fitOne)
					{
						fit = false
						break
					}
				}

				if(fit)
				{
					isFound = true
					break
				}
			}

			fit = isFound

			// apply.
			val tag = blockLayout.tag as BlockData.BlockState
			blockLayout.alpha = if(fit) 1.0f else 0.55f
			tag.fit = fit

			return fit
		}

		// Recycles and empties both shared lists so the getters reload them; an exception while
		// recycling the blast list is logged and ends the call before the bomb list.
		fun recycleBitmaps()
		{
			try
			{
				for(b in blastBitmaps)
					b.recycle()

				blastBitmaps.clear()
			}catch(ignored: Exception){ Logger.e(ignored, true); return }

			try
			{
				for(b in bombFrames)
					b.recycle()

				bombFrames.clear()
			}catch(ignored: Exception){ Logger.e(ignored, true) }
		}

	}

	fun decodeBitmap(id: Int) = BitmapFactory.decodeResource(activity.resources, id)

	/**
	 * Loads 24 frames on the first call while the list is empty, each scaled to a square 80% of
	 * the board view's measured width: 500 px gives 400×400. The board view must be measured
	 * first.
	 */
	fun getBombFrames() : ArrayList<Bitmap>
	{
		if(bombFrames.size == 0)
		{
			for(i in 0 until 24)
			{
				val bitmap = kotlin.jvm.internal.x_2.S(activity, "effects/bomb/frame_${i}")
				// 스케일 한다.
				val size = Math.round(board.boardView.measuredWidth * 0.8).toInt()
				bombFrames.add(BitmapUtils.instance().scaleBitmap(bitmap, size, size, true))
			}
		}

		return bombFrames
	}

	/**
	 * Ten bitmaps decoded at resource size, loaded only while the list is empty.
	 */
	fun getBlastBitmaps() : ArrayList<Bitmap>
	{
		if(blastBitmaps.size == 0)
		{
			blastBitmaps.add(decodeBitmap(R.drawable.icon_jblock_bf1))
			blastBitmaps.add(decodeBitmap(R.drawable.icon_jblock_bf2))
			blastBitmaps.add(decodeBitmap(R.drawable.icon_jblock_bf3))
			blastBitmaps.add(decodeBitmap(R.drawable.icon_jblock_bf4))
			blastBitmaps.add(decodeBitmap(R.drawable.icon_jblock_bf5))
			blastBitmaps.add(decodeBitmap(R.drawable.icon_jblock_bf6))
			blastBitmaps.add(decodeBitmap(R.drawable.icon_jblock_bf7))
			blastBitmaps.add(decodeBitmap(R.drawable.icon_jblock_bf8))
			blastBitmaps.add(decodeBitmap(R.drawable.icon_jblock_bf9))
			blastBitmaps.add(decodeBitmap(R.drawable.icon_jblock_bf10))
		}

		return blastBitmaps
	}

	/**
	 * A shape wider than tall divides boardLayer's width minus 30dp by its column count, otherwise
	 * the height by its row count; width 600 px with 30dp at 90 px and 3 columns gives 170.
	 */
	fun getBlockSize(state: BlockData.BlockState) =
			if(state.shape.size < state.shape[0].size)
				(boardLayer!!.measuredWidth - ViewUtils.dpToPx(activity, 30)) / state.shape[0].size
			else
				(boardLayer!!.measuredHeight - ViewUtils.dpToPx(activity, 30)) / state.shape.size

	/**
	 * Returns the first FlexboxLayout child of boardLayer, which is the keeper piece commitBlock
	 * builds, or null.
	 */
	fun findPlacementLayout() : FlexboxLayout?
	{
		for(i in 0 until boardLayer!!.childCount)
		{
			if(boardLayer!!.getChildAt(i) is FlexboxLayout)
			{
				return boardLayer!!.getChildAt(i) as FlexboxLayout
			}
		}

		return null
	}

	/**
	 * Computed once and cached. Keeper mode uses screen width minus 70dp over 9, otherwise the
	 * grid view's width minus 60dp over 9; a result of 0 is computed again on the next call.
	 */
	fun getCellSize() : Int
	{
		if(cellSize == 0)
		{
			cellSize = if(board.keeperMode)
				(ViewUtils.screenSize(activity).x - ViewUtils.dpToPx(activity, 70)) / 9
			else
				(board.gridView.width - ViewUtils.dpToPx(activity, 60)) / 9
		}

		return cellSize
	}

	/**
	 * 45% of the screen width over 15, rounded and cached; 1080 px gives 32.4, so 32.
	 */
	fun getBlockSizeOrigin() : Int
	{
		if(blockSize == 0)
		{
			val size = ViewUtils.screenSize(activity)
			blockSize = Math.round(size.x * 0.45f / 15f)
		}

		return blockSize
	}

	/**
	 * Subtracts origin from the group's window location, so x and y must be origin-relative; the
	 * edges count as inside.
	 */
	fun isInside(x: Int, y: Int, group: ViewGroup) : Boolean
	{
		val itemPoint = ViewUtils.getLocation(group)
		return (x >= (itemPoint.x - origin.x)
				&& x <= (itemPoint.x - origin.x + group.width)
				&& y >= (itemPoint.y - origin.y)
				&& y <= (itemPoint.y - origin.y + group.height))
	}

	/**
	 * Resets the controller counters, counts and tints each filled cell (state 2), then posts
	 * PlacementAction so it runs on a later pass of the main thread's message queue.
	 */
	fun onDrop(mainBox: FlexboxLayout, action: GameBoard.DropCallback)
	{
		// 채워진 셀은 파괴 이미지로 표시.
		dragController.lineCount = 0
		dragController.cellCount = 0
		for(i in 0 until 9)
		{
			for(j in 0 until 9)
			{
				val view = mainBox.getChildAt(i*9+j) as ImageView
				val tag = view.tag as BlockData.Cell

				if(tag.state == 2)
				{
					dragController.cellCount++
					view.setImageDrawable(board.tintDrawable)
				}
			}
		}

		// animation
		board.boardView.post(PlacementAction(this, mainBox, action))
	}

	/**
	 * The bitmap is sized from the image's measured size and level; it is also stored in
	 * cell.drawable so later redraws show it.
	 */
	fun createBlockImage(image: ImageView, cell: BlockData.Cell)
	{
		val bitmap = BitmapUtils.instance().createBlockBitmap(activity, board.levelBlockDrawable, cell.fitLevel,
				image.measuredWidth, image.measuredHeight, image.measuredHeight*3/5)
		image.setImageBitmap(bitmap)
		cell.drawable = BitmapDrawable(activity.resources, bitmap)
	}

	/**
	 * In keeper mode a piece that cannot fit reappears. Otherwise each preview and blast cell
	 * commits its image, becomes filled and is owned by the piece, and preview cells may turn
	 * special or levelled. General mode only redraws cells. clearLines runs when any cell was
	 * committed.
	 */
	fun applyPlacement(blockLayout: View, mainBox:FlexboxLayout)
	{
		val state = (blockLayout as FlexboxLayout).tag as BlockData.BlockState

		// keeper 모드에서 블럭이 놓일수 없을때는 복귀.
		if(board.keeperMode && !state.fit)
		{
			blockLayout.visibility = View.VISIBLE
			return
		}

		var itemPlacedTest = 0
		loop1@ for(i in 0 until 9)
		{
			loop2@ for(j in 0 until 9)
			{
				val imgView = mainBox.getChildAt(i*9+j) as ImageView
				val cellTag = imgView.tag as BlockData.Cell
				if(board.keeperMode)
				{
					when (cellTag.state)
					{
						1,
						3 -> {
							cellTag.drawable = cellTag.image
							imgView.setImageDrawable(cellTag.drawable)

							// 아이템 블럭 스폰 처리.
							if(cellTag.state == 1)
							{
								val max = board.settings.maxBlocks
								val rand = RandomUtils.randomInt(1, 10)

								// 1~10 난수가 설정값/10 이하이면 드랍.
								var drop = false
								// Drops when rand is between 1 and maxBlocks/10; maxBlocks 30
								// gives k = 1..3. A quotient outside 1..10 disables this roll.
								if(max / 10 > 0 && max / 10 <= 10)
								{
									loop@ for(k in 1..max/10)
									{
										if(rand == k)
										{
											drop = true
											break@loop
										}
									}
								}

								if(drop)
								{
									cellTag.delay = board.settings.blockSizeHint/2
									val drawable = board.specialDrawable
									imgView.setImageDrawable(drawable)
									cellTag.drawable = drawable
								}
								else
								{
									drop = false
									val spawn = board.settings.maxSpawn
									// Second roll on maxSpawn with the same rule; a hit gives the
									// cell a random level and a level block image.
									val r = RandomUtils.randomInt(1, 10)

									// 1~10 난수가 설정값/10 이하이면 드랍.
									loop@ for(k in 1..spawn/10)
									{
										if(spawn / 10 > 0 && spawn / 10 <= 10 && r == k)
										{
											drop = true
											break@loop
										}
									}

									if(drop)
									{
										cellTag.fitLevel = RandomUtils.randomInt(1, 9)
										createBlockImage(imgView, cellTag)
									}
								}
							}

							cellTag.state = 2
							cellTag.owner = state

							itemPlacedTest++
						}

						else -> continue@loop2
					}
				}
				else // general mode
				{
					// Special cells (delay > 0) and levelled cells (fitLevel > 0) get their own
					// images and skip the plain redraw below.
					if(cellTag.delay > 0)
					{
						val drawable = board.specialDrawable
						imgView.setImageDrawable(drawable)
						cellTag.drawable = drawable
					}
					if(cellTag.fitLevel > 0)
						createBlockImage(imgView, cellTag)
					if(cellTag.delay > 0 || cellTag.fitLevel > 0)
						continue@loop2

					imgView.setImageDrawable(if(cellTag.state == 1) cellTag.image else cellTag.drawable)
				}
			}
		}

		if(itemPlacedTest > 0)
		{
			// clear open row and column.
			dragController.clearLines(blockLayout, mainBox, highlightIndices, null, board.state.current().level)
		}

		// keeper mode properties.
		if(board.keeperMode)
		{
			// Keeper pieces are removed from their parent; pieces from the three boxes are only
			// hidden.
			if(itemPlacedTest > 0) // 블럭이 놓일때에만 하고
			{
				placed = true

				if(state.keeper) // keeper 의 블록은 원본을 제거.
					(blockLayout.parent as ViewGroup).removeView(blockLayout)
				else
					blockLayout.visibility = View.INVISIBLE	// 원본은 invisible.

				board.refresh()
			} else
				blockLayout.visibility = View.VISIBLE
		}
	}

	// drag layer 이다.
	class CustomDragLayout(context: Context, attrs: AttributeSet): RelativeLayout(context, attrs)
	{
		/**
		 * Set by setDragInfo; onDraw paints this piece first, under the scale from
		 * DragState.updateScale.
		 */
		private var dragInfo: DragState? = null
		/**
		 * onDraw iterates this list inside synchronized(animations); code that adds to it needs
		 * the same lock.
		 */
		val animations = ArrayList<BlastAnimation>()

		/**
		 * Never intercepts, so touches reach the child views.
		 */
		override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean
		{
			return false
		}

		/**
		 * Each pass steps every animation once, drawing its bitmap centred on posX/posY and
		 * removing those that return null. nextFrame invalidates the view, so passes repeat until
		 * the list is empty and no drag remains, when setWillNotDraw stops drawing.
		 */
		override fun onDraw(canvas: Canvas)
		{
			try
			{
				dragInfo?.let {
					canvas.save()
					canvas.scale(it.scaleX, it.scaleY)
					canvas.drawBitmap(it.bitmap!!, it.drawX.toFloat(), it.drawY.toFloat(), null)
					canvas.restore()
				}

				synchronized(animations){ if(animations.size > 0)
				{
					canvas.save()
					val iterator = animations.iterator()
					while(iterator.hasNext())
					{
						val animation = iterator.next()
						val frame = animation.nextFrame()
						if(frame != null)
						{
							if(frame.bitmap != null && !frame.bitmap!!.isRecycled)
								canvas.drawBitmap(frame.bitmap!!, (animation.posX - frame.bitmap!!.width / 2).toFloat(), (animation.posY - frame.bitmap!!.height / 2).toFloat(), null)
						}
						else
						{
							animation.frame = null
							iterator.remove()
						}
					}

					setWillNotDraw(animations.size == 0 && dragInfo == null)  // 남은 애니매이션이 없으면 draw 생략.

					canvas.restore()
				}}
			}catch(ignored: Exception){ Logger.e(ignored, true) }
		}

		/**
		 * onDraw is enabled only while a drag is set; null stops the piece from being drawn.
		 */
		fun setDragInfo(info: DragState?)
		{
			dragInfo = info
			setWillNotDraw(info == null)
		}
	}
}
