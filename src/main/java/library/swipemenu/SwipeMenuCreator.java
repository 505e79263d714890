/*
 * Single-method interface whose implementations are handed a SwipeMenu through create.
 */
package library.swipemenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
