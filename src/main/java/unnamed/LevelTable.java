/*
 * Declares one constant 7 by 8 byte table, reachable as a static field of the interface.
 */
package unnamed;

public interface LevelTable {
	
	public byte transitionTable[][] = {
			{0, 0, 0, 1, 2, 1, 3, 3},
			{4, 0, 1, 1, 0, 2, 6, 4},
			{3, 0, 2, 1, 1, 0, 5, 5},
			{1, 0, 0, 2, 5, 4, 0, 6},
			{5, 1, 1, 2, 3, 5, 1, 6},
			{2, 0, 2, 2, 4, 3, 2, 6},
			{-1, 2, 1, 3, 3, 5, 4, 1}
	};
}
