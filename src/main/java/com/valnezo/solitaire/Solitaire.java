/*
 * Starts the application by showing a splash screen and keeps the board's state in a record store
 * named "solitaire". The state is saved on pause and on destroy. loadGame and hasSavedGame read
 * the same store. Each save either adds the first record or overwrites the latest one, so the
 * store is kept to a single saved game.
 */
package com.valnezo.solitaire;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class Solitaire extends MIDlet {
    private Display display = null;
    private String recordName = "solitaire";
    public BoardCanvas game;
    public SplashCanvas splash = new SplashCanvas(this);
    public InfoForm infoForm;

    /** Called when MIDlet is started */
    protected void startApp() throws MIDletStateChangeException {
	// Uses the Nokia UI API to set device light 0 to level 100.
	DeviceControl.setLights(0, 100);
	// The Display is fetched once and reused when the application is resumed.
	if (display == null) {
	    display = Display.getDisplay(this);
	}
	show(splash);
    }

    /** Saves the game when paused */
    protected void pauseApp() {
	saveGame();
    }

    /** Cleanup */
    protected void destroyApp(boolean unconditional)
	    throws MIDletStateChangeException {
	saveGame();
    }

    /** Shows given screen on display */
    public void show(Displayable s) {
	display.setCurrent(s);
    }

    /** Shows given screen on display */
    public void showAlert(Alert a, Displayable s) {
	display.setCurrent(a, s);
    }

    /** Save game state to recordstore */
    public void saveGame() {
	// There is nothing to save until a board has been created.
	if (game == null) {
	    return;
	}

	RecordStore rs = null;

	try {
	    byte[] data;
	    data = game.saveState();
	    rs = RecordStore.openRecordStore(recordName, true);

	    // The first save creates the record; later saves overwrite it instead of adding more.
	    if (rs.getNumRecords() < 1) {
		rs.addRecord(data, 0, data.length);
	    } else {
		// getNextRecordID() - 1 is the ID of the newest record, e.g. after one add the next ID is
		// 2, so record 1 is overwritten.
		rs.setRecord(rs.getNextRecordID() - 1, data, 0, data.length);
	    }
	} catch (Exception e) {
	} finally {
	    // The store is closed even when serialising or writing failed; a failed save leaves the
	    // earlier record in place.
	    close(rs);
	}
    }

    /** Load game from recordstore */
    public boolean loadGame() {
	RecordStore rs = null;
	try {
	    // Opening with false does not create the store, so a missing save throws and the method
	    // returns false.
	    rs = RecordStore.openRecordStore(recordName, false);
	    byte[] data;

	    data = rs.getRecord(rs.getNextRecordID() - 1);
	    // A failure while restoring the board also returns false.
	    game.loadState(data);
	} catch (Exception e) {
	    return false;
	} finally {
	    close(rs);
	}
	return true;
    }

    /** Closes a store that was opened, also when its use failed */
    private void close(RecordStore rs) {
	try {
	    if (rs != null) {
		rs.closeRecordStore();
	    }
	} catch (RecordStoreException e) {
	}
    }

    /** Checks whether the recordstore holds a saved game */
    public boolean hasSavedGame() {
	RecordStore rs = null;
	int iRecs = 0;

	try {
	    rs = RecordStore.openRecordStore(recordName, false);
	    iRecs = rs.getNumRecords();
	    rs.closeRecordStore();
	} catch (RecordStoreNotOpenException rsnoe) {
	    return false;
	} catch (RecordStoreException rse) {
	    return false;
	}

	// Returns true only when at least one record exists.
	return (iRecs < 1) ? false : true;
    }

}
