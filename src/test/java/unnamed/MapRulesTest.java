/*
 * Checks the grid path search behind tap-to-move on a 3x3 map, where focus-layer tile index 0 is a
 * wall and -1 is open: the path must bend around the wall and be null once the wall is sealed.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.briviro.test.MidpRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The path search that tap-to-move rests on. */
@RunWith(MidpRunner.class)
public class MapRulesTest {
	@Test
	public void pathGoesAroundWallsAndIsNullWhenWalledOff() throws Exception {
		GameMain.battle = new Stage();
		TileMap map = StageRulesTest.newMap(3, 3, 3);
		GameMain.battle.tileMap = map;
		map.focusLayer = map.layers[0];
		// a wall in the middle column, rows 1 and 2
		map.focusLayer.tileIndices = new byte[] {-1, -1, -1, -1, 0, -1, -1, 0, -1};
		MathUtil.beginPathSearch(0, 2, 2, 2);
		Vector path = MathUtil.findPath(2, 2);
		// These are {column, row} pairs: the path goes up column 2, crosses at row 0 and comes
		// down to (0, 2).
		int[][] cells = {{2, 2}, {2, 1}, {2, 0}, {1, 0}, {0, 0}, {0, 1}, {0, 2}};
		assertEquals(cells.length, path.size());
		for (int i = 0; i < cells.length; i++) {
			assertArrayEquals(cells[i], (int[]) path.elementAt(i));
		}
		// Index 1 is column 1, row 0, the middle column's only gap.
		map.focusLayer.tileIndices[1] = 0;
		MathUtil.beginPathSearch(0, 2, 2, 2);
		assertNull(MathUtil.findPath(2, 2));
	}
}
