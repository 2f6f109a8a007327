package live;

import java.util.ArrayList;

/** The board a game's items and history are shown on (BroadcastController.applyGameState). */
public interface GameBoard {
    void setCurrent(Object current);

    void showItems(ArrayList items, String mode);

    void clear();

    void showHistory(ArrayList history, boolean animate);

    void showResult();
}
