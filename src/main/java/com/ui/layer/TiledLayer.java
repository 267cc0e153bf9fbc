package com.ui.layer;

import com.app.display.Graphics;
import com.app.display.Image;

/**
 * A grid of cells, each drawn from one tile of a single image. Every method that changes state,
 * and paint, locks this object, so paint never sees a half-updated grid.
 */
public class TiledLayer extends Layer {

    /**
     * Storage for this TiledLayer's cells.  Each cell contains 0 for a cell
     * that draws nothing, a static tile index from 1 to tileCount inclusive,
     * or a negative animated tile index.
     * Rows and column indices are zero-based with zero at the upper left.
     */
    private int[][] cells;
        
    /**
     * A list of the current contents of all animated tiles.
     */
    int[] animatedTiles;
    
    /**
     * How many animated tile slots are in use.  This value can be less than
     * the length of the animatedTiles array.
     */
    int animatedCount;  // number of animated tiles in use
    

    /**
     * The tile image used by this <tt>TiledLayer</tt>.
     */
    Image tileImage;
    
    /**
     * Number of columns in the tile grid.
     */
    private final int columns;
    
    /**
     * Number of rows in the tile grid.
     */
    private final int rows;
  
    /**
     * Width in pixels of a single tile cell.
     */
    private int cellWidth;
    
    /**
     * Height in pixels of a single tile cell.
     */
    private int cellHeight;
    
    /**
     * Number of unique tiles in this tiled layer.
     */
    private int tileCount;

    /**
     * Creates a new, empty TiledLayer with the given
     * size in cells, and using the given image as a source
     * of tiles.  Each tile within the image has identical 
     * width and height, given by cellWidth and cellHeight, 
     * respectively.
     * <P>
     * The entire <tt>TiledLayer</tt> is initially filled with
     * tile index 0, which corresponds to a transparent tile.
     * 
     * @param columns the number of columns (horizontal dimension)
     * in the grid
     * @param rows the number of rows (vertical dimension) in the grid
     * @param image the image to use as a source of tiles
     * @param tileWidth the width of each tile, in pixels
     * @param tileHeight the height of each tile, in pixels
     * @throws java.lang.NullPointerException if image is null
     * @throws java.lang.IllegalArgumentException if columns or rows is
     * zero or negative, or if tileWidth or tileHeight is zero or negative
     * @throws java.lang.IllegalArgumentException if image.getWidth() is not
     * evenly divisible by tileWidth, or if image.getHeight() is not evenly
     * divisible by tileHeight
     */
    public TiledLayer(int columns, int rows, Image image, int tileWidth, int tileHeight) {
        // The size is computed before the checks below. Invalid arguments still throw afterwards.
        super(0, 0, columns * tileWidth, rows*tileHeight, true);

        if (image == null) {
            // cannot pass null when constructing a TiledLayer
            throw new NullPointerException();
        }
        if ( (columns <= 0) || (rows <= 0) || (tileHeight <= 0) || (tileWidth <= 0) ) {
            throw new IllegalArgumentException();
        }
        // Example: a 64x32 image with 16x16 tiles passes and gives 4 * 2 = 8 tiles, so static
        // indices run 1..8. A 15-pixel tile width fails, since 64 % 15 != 0.
        if ( (image.getWidth() % tileWidth != 0) || (image.getHeight() % tileHeight != 0)) {
            // image dimensions must be evenly divisible by tile dimensions
            throw new IllegalArgumentException();
        }

       
        // record image
        this.tileImage = image;
               
        // store columns
        this.columns = columns;
        
        // store rows
        this.rows = rows;
        
        // store cell width
        this.cellWidth = tileWidth;
        
        // store cell height
        this.cellHeight = tileHeight;

        // number of tiles within image is image width / tile width times image height / tile height
        this.tileCount = (image.getWidth() / tileWidth) * (image.getHeight() / tileHeight);
        
        // allocate cells 
        this.cells = new int[rows][columns];        
        
        // allocation animated tiles structure
        this.animatedTiles = new int[5];
        // Room for 5 animated tiles at first. appendAnimatedTile grows the array when it fills.
        this.animatedCount = 0;
    }
    

    /**
     * Sets the static tile index shown by an animated tile.
     */
    public void setAnimatedTile(int animatedTileIndex, int staticTileIndex) {
        synchronized( this )
        {
            // Animated index -1 maps to slot 0 and -2 to slot 1. Any index of 0 or above gives a
            // negative slot and is rejected.
            int index = -animatedTileIndex - 1;
            if ((index < 0) || (index >= animatedCount)) {
                throw new IndexOutOfBoundsException();
            }
            // 0 is accepted and makes the animated tile draw nothing.
            if ((staticTileIndex < 0) || (staticTileIndex > tileCount)) {
                // The staticTileIndex parameter is outside the range of valid
                // static tiles for this tiled layer.
                throw new IndexOutOfBoundsException();
            }
            animatedTiles[index] = staticTileIndex;
        }
    }

    /**
     * <p>Gets the tile index associated with a specific cell of this
     * TiledLayer. An animated tile index is returned if an animated
     * tile has been explicitly set to the cell at (col, row) by using
     * {@link #appendAnimatedTile appendAnimatedTile} and
     * {@link #setCell setCell}.</p>
     * 
     * <p>0 is returned if cell (col, row) is empty (transparent).</p>
     * 
     * <p>A value greater than 0 is returned if a static tile index
     * is explicitly associated with the cell at (col, row)
     * by using {@link #setCell setCell} or {@link #fillCells fillCells}.</p>
     *
     * @param col the column index of the queried cell
     * @param row the row index of the queried cell
     * 
     * @return an animated tile index less than 0 if cell (col, row) is associated with
     * an animated tile; 0 if cell (col, row) is empty; or a positive 
     * static tile index if cell (col, row) contains a static tile
     * that has been explicitly set
     * 
     * @throws java.lang.IndexOutOfBoundsException if col or row is outside
     * the bounds of the cell grid
     * 
     * @see #setCell
     * @see #fillCells
     * @see #appendAnimatedTile
     * @see #setAnimatedTile
     */
    public int getCell(int col, int row) {
        // Stored as [row][col]. A coordinate outside the grid throws
        // ArrayIndexOutOfBoundsException, which is an IndexOutOfBoundsException.
        return cells[row][col];
    }

   /**
     * Sets a rectangular region of cells within this TiledLayer to
     * a particular tile index (which may be transparent or animated).
     * This is a convenience method for setting multiple, contiguous
     * cells to the same tile.
     *
     * @param col the column index of the first (upper-left) cell of the region
     * @param row the row index of the first (upper-left) cell of the region
     * @param numCols the number of columns in the region (horizontal dimension)
     * @param numRows the number of rows in the region (vertical dimension)
     * @param tileIndex the tile index to be placed in every cell of the
     * region.  May be the transparent (0) tile, a static tile (1 through the
     * number of static tiles, inclusive), or an animated tile
     * (any negative index returned by appendAnimatedTile).
     *
     * @throws java.lang.IllegalArgumentException if numCols or numRows is
     * negative
     * @throws java.lang.IndexOutOfBoundsException 
     * <UL>
     * <LI>if col or row is negative</LI>
     * <LI> if col + numCols is greater than the number of columns in the grid</LI>
     * <LI>if row + numRows is greater than the number of rows in the grid</LI>
     * <LI> if tileIndex is greater than the number of static tiles</LI>
     * <LI>if tileIndex is an animated tile index that is not one of those
     * returned by <CODE>appendAnimatedTile</CODE></LI>
     * </UL>
     * 
     * @see #setCell
     * @see #appendAnimatedTile
     * @see #setAnimatedTile
     *
     */
    public void fillCells(int col, int row, int numCols, int numRows, int tileIndex) {
        synchronized( this )
        {
            // A zero count is allowed and writes no cells.
            if( numCols < 0 || numRows < 0 ) {
                throw new IllegalArgumentException();
            }
            if( row < 0 || col < 0 || col +numCols > columns || row + numRows > rows ) {
                throw new IndexOutOfBoundsException();
            }
            // For tileIndex 0 or above, -tileIndex-1 is negative, so only the upper bound applies.
            // Example: with animatedCount 2, -1 and -2 pass, while -3 gives 2 >= 2 and throws.
            if( -tileIndex -1 >= animatedCount || tileIndex > tileCount ) {
                throw new IndexOutOfBoundsException();
            }
            // Exclusive end bounds, taken before row is advanced as the loop variable.
            int endRow = row + numRows;
            int endCol = col + numCols;
            
            while( row < endRow ) {
                int x = col;
                while( x < endCol ) {
                    this.cells[row][x] = tileIndex;
                    x++;
                }
                
                row++;
            }
        }
    }

    @Override
    public final void paint(Graphics g){
        synchronized( this )
        {
	    	if(isVisible())
	        {
		    	int startX = getX();
		    	int startY = getY();
		    	int columns = getColumns();
		    	int rows = getRows();
		    	int cellwidth = getCellWidth();
		    	int cellheight = getCellHeight();
		    	// The number of tiles in one row of the image, used to wrap a tile number into a
		    	// row and column of the image.
		    	int tilesPerRow = tileImage.getWidth() / cellwidth;

		        int y = startY;
		        for( int row=0; row<rows; row++ )
		        {
		            int x = startX;
		            for( int col=0; col<columns; col++ )
		            {
		                int index = getCell( col, row );

		                // If the cell was animated, convert to static index.
						if (index < 0) index = getAnimatedTile(index);
	
		                // A cell holding 0, or an animated tile currently set to 0, draws nothing.
		                if (index != 0) {
		                	// Static tile indices start at 1.
	                        index = index - 1;
		                	// Compute the (x,y) coordinates of the corresponding static tile within the tile image.
		                    int imgX = (index % tilesPerRow) * cellwidth;
		                    int imgY = (index / tilesPerRow) * cellheight;

			                g.drawRegion(this.tileImage, imgX, imgY, cellwidth, cellheight, 0, x, y, Graphics.TOP | Graphics.LEFT);
		                }

		                // Advances even for empty cells, so every column stays at its fixed
		                // offset.
		                x += cellwidth;
		            }
		            y += cellheight;
		        }
	        }
        } // end - synchronized()
    }


    /**
     * Sets the tile index for a particular cell.
     *
     * @param col the column index of the cell of interest
     * @param row the row index of the cell of interest
     * @param tileIndex the tile index to be set in the specified cell.
     * A tileIndex value of 0 corresponds to a transparent tile that
     * draws nothing, whereas values starting from 1 correspond to the 
     * static tiles defined in this <tt>TiledLayer</tt>'s
     * source image.  If a negative tile index is specified, the
     * corresponding animated tile is used. The assigned animated tile
     * must have been created in this TiledLayer using
     * {@link #appendAnimatedTile appendAnimatedTile}.
     *
     * @throws java.lang.IndexOutOfBoundsException if col or row lie 
     * outside the bounds of the cell grid
     * @throws java.lang.IndexOutOfBoundsException if tileIndex is greater
     * than the number of static tiles contained in this <tt>TiledLayer</tt>
     * @throws java.lang.IndexOutOfBoundsException if <code>tileIndex</code>
     * is a negative value that is not one of those returned by
     * {@link #appendAnimatedTile appendAnimatedTile}.
     * 
     * @see #setAnimatedTile
     * @see #appendAnimatedTile
     * 
     */ 
    public void setCell(int col, int row, int tileIndex) {
        synchronized( this )
        {
	    	// Only the tile index is checked here. The cell coordinates are checked by the array
	    	// access, which throws ArrayIndexOutOfBoundsException.
	    	if( -tileIndex - 1 >= animatedCount || tileIndex > tileCount ) {
	            throw new IndexOutOfBoundsException();
	        }
	        cells[row][col] = tileIndex;
        }
    }


    /**
     * Changes the tile image and the tile size of this <tt>TiledLayer</tt>.
     * If the new image holds fewer tiles than before, all cells are
     * cleared and all animated tiles are removed.
     * 
     * @param image the new image to use as a source of tiles
     * @param tileWidth the width of each tile, in pixels
     * @param tileHeight the height of each tile, in pixels
     * 
     * @throws java.lang.NullPointerException if image is null
     * @throws java.lang.IllegalArgumentException if either tileWidth or
     * tileHeight is zero or negative
     * @throws java.lang.IllegalArgumentException if the width of the
     * image is not evenly divisible by tileWidth, or if its height is not
     * evenly divisible by tileHeight.
     */
    public void setTileImage(Image image, int tileWidth, int tileHeight) {
        synchronized( this )
        {
	        if (image == null) {
	            throw new NullPointerException();
	        }
	        if ((tileHeight <= 0) || (tileWidth <= 0)) {
	            // tile dimensions must be positive non-zero values
	            throw new IllegalArgumentException();
	        }
	        if ((image.getWidth() % tileWidth != 0) || (image.getHeight() % tileHeight != 0)) {
	            // image dimensions must be evenly divisible by tile dimensions
	            throw new IllegalArgumentException();
	        }
	        int newTileCount = (image.getWidth() / tileWidth) * (image.getHeight() / tileHeight);
	        
	        this.tileImage = image;
	        setSize(getColumns()*tileWidth, getRows()*tileHeight);
	
	        this.cellWidth = tileWidth;
	        this.cellHeight = tileHeight;
	        
	        if (newTileCount >= this.tileCount) {
	            // The existing tile mappings are still valid.
	            this.tileCount = newTileCount;
	        } else {
	            // There are fewer tiles than before, so all the old
	            // tile mappings are not valid, and we clear all cells and remove
	            // all animated tiles.
	            this.tileCount = newTileCount;
	            // Back to the same 5 empty slots as a new layer, so earlier animated indices
	            // become invalid.
	            this.animatedTiles = new int[5];
	            this.animatedCount = 0;
	            // 0 always passes the index checks in fillCells, so this clear cannot throw.
	            fillCells(0, 0, getColumns(), getRows(), 0);	
	        }
        }
    }

    /**
     * Allocates an animated tile corresponding to staticTileIndex. The tile 
     * image for the animated tile is the static tile
     * specified by staticTileIndex.  After allocation, the animated tile 
     * index may be used anywhere that a static tile can,
     * except the index of the animated tile will be a negative value.
     * <P>
     * Whenever any cell in the TiledLayer grid is set to this
     * animated tile index, it is rendered with whatever value 
     * is currently stored for the animated tile. By changing the 
     * animated tile's value with {@link #setAnimatedTile setAnimatedTile},
     * the TiledLayer renders any cells whose values are this tile 
     * using the new tile image.</p>
     * 
     * <p>The animated tile's value can be read back using 
     * {@link #getAnimatedTile getAnimatedTile} and may be changed using
     * the {@link #setAnimatedTile setAnimatedTile} method.</p>
     * 
     * @param staticTileIndex the initial static tile index for this animated tile.  If set
     *  to 0, the animated tile renders as a transparent tile.
     * 
     * @return an animated tile index less than 0 allocated to represent
     * an animated tile in this TiledLayer
     * 
     * @throws java.lang.IndexOutOfBoundsException if staticTileIndex is outside
     * the valid range of tiles in this tiled layer
     * 
     * @see #setCell setCell
     * @see #fillCells fillCells
     * @see #getAnimatedTile getAnimatedTile
     * @see #setAnimatedTile setAnimatedTile
     */
    public int appendAnimatedTile(int staticTileIndex) {
        synchronized( this )
        {
            if ((staticTileIndex < 0) || (staticTileIndex > tileCount)) {
                // The staticTileIndex parameter is outside the range of valid
                // static tiles for this tiled layer.
                throw new IndexOutOfBoundsException();
            }
            if (animatedCount == animatedTiles.length) {
                // Allocate a new array to hold animation definitions.
                int[] animationArray;
                // Grows to the current count plus 6, for example from 5 slots to 11. The used
                // entries are copied over.
                animationArray = new int[animatedCount+6];
                System.arraycopy(animatedTiles,0,animationArray,0,animatedCount);      
                animatedTiles = animationArray;
            }
            animatedTiles[animatedCount] = staticTileIndex;
            animatedCount++;
            // The first tile appended returns -1, the second -2. setAnimatedTile and
            // getAnimatedTile map these back to slots 0 and 1.
            return -(animatedCount);
        }
    }

    /**
     * Gets the tile index currently associated with an animated tile.
     *
     * @param animatedTileIndex an animated tile index as returned by
     * {@link #appendAnimatedTile appendAnimatedTile}. 
     * @return the tile index currently associated with this animated tile.
     * 
     * @throws java.lang.IndexOutOfBoundsException if animatedTileIndex is not
     * an animated tile index created by <code>appendAnimatedTile</code>.
     * 
     * @see #appendAnimatedTile
     * @see #setAnimatedTile
     */
    public int getAnimatedTile(int animatedTileIndex) {
        synchronized( this )
        {
	        // The inverse of the mapping in appendAnimatedTile; a non-negative argument is always
	        // rejected.
	        int index = -(animatedTileIndex) - 1;
	        if ((index < 0) || (index >= animatedCount)) {
	            throw new IndexOutOfBoundsException();
	        }
	        return animatedTiles[index];
        }
    }

    /**
     * Gets the number of columns in the cell grid.
     * 
     * @return this TiledLayer's number of columns
     * 
     * @see #getRows
     */
    public final int getColumns() {
        return columns;
    }

    /**
     * Gets the number of rows in the cell grid.
     * 
     * @return this TiledLayer's number of rows
     * 
     * @see #getColumns
     */
    public final int getRows() {
        return rows;
    }

    /**
     * Gets the width of an individual cell within this TiledLayer, in pixels.
     * 
     * @return the width, in pixels, of a cell in this TiledLayer
     * 
     * @see #getCellHeight
     */
    public final int getCellWidth() {
        return cellWidth;
    }

    /**
     * Gets the height of an individual cell within this TiledLayer, in pixels.
     * 
     * @return the height of a cell, in pixels
     * 
     * @see #getCellWidth
     */
    public final int getCellHeight() {
        return cellHeight;
    }
}
