/*
 * Owns the display and the saved game. startApp shows the splash screen, and pausing or destroying
 * the application writes the game state to a record store. The menu screens call setScreen and
 * showAlert to switch what is shown. The saved state is a single byte array: saveGame takes it
 * from the game and loadGame hands it back. startApp must run before setScreen, because the
 * Display is fetched there.
 */
package com.valnezo.solitaire;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class GameMIDlet extends MIDlet {
    private Display display = null;
    private String recordName = "vmsolitairedemo";
    public SolitaireCanvas game;
    /**
     * Built while the MIDlet object itself is constructed, before startApp runs.
     */
    public SplashCanvas splash = new SplashCanvas(this); // splash screen
    public InfoForm currentForm;

    protected void startApp() throws MIDletStateChangeException {
        if (display == null) {
            display = Display.getDisplay(this);
        }
        setScreen(splash);
    }

    protected void pauseApp() {
        saveGame(); // remember game in pause state
    }

    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        saveGame(); // save game
    }

    public void setScreen(Displayable d) {
        display.setCurrent(d);
    }

    public void showAlert(Alert a, Displayable d) {
        display.setCurrent(a, d);
    }

    /**
     * Does nothing while there is no game. The first save adds a record, and later saves overwrite
     * the record whose id is one below the next id, the newest one. Any exception is ignored, and
     * the store is closed either way.
     */
    public void saveGame() {
        if (game == null)
            return;
        RecordStore rec = null;
        try {
            byte[] data = game.saveState();
            rec = RecordStore.openRecordStore(recordName, true);
            if (rec.getNumRecords() < 1) {
                rec.addRecord(data, 0, data.length);
            } else {
                rec
                        .setRecord(rec.getNextRecordID() - 1, data, 0,
                                data.length);
            }
        } catch (Exception ex) {
            ;
        } finally {
            close(rec);
        }

    }

    /**
     * Reads the same newest record that saveGame writes and passes it to the game. A missing
     * store, a missing record or an exception from loadState all give false.
     */
    public boolean loadGame() {
        RecordStore rec = null;
        try {
            rec = RecordStore.openRecordStore(recordName, false);
            byte[] buf = rec.getRecord(rec.getNextRecordID() - 1);
            game.loadState(buf);
        } catch (Exception ex) {
            return false;
        } finally {
            close(rec);
        }

        return true;
    }

    /**
     * Closes a store that was opened, also when reading or writing it failed.
     */
    private void close(RecordStore rec) {
        try {
            if (rec != null)
                rec.closeRecordStore();
        } catch (RecordStoreException rex) {
        }
    }

    /**
     * Opens without creating the store, so a store that was never written makes the open throw and
     * the answer false. An existing store with no records also gives false.
     */
    public boolean hasSavedGame() {
        RecordStore rec = null;
        int num = 0;
        try {
            rec = RecordStore.openRecordStore(recordName, false);
            num = rec.getNumRecords();
            rec.closeRecordStore();
        } catch (RecordStoreNotOpenException rex) {
            return false;
        } catch (RecordStoreException rex) {
            return false;
        }

        if (num < 1)
            return false;
        else
            return true;
    }

}
