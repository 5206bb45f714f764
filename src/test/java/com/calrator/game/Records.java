/*
 * Reads and writes the game's single saved record directly, so tests can check what the game saved
 * and seed what it loads. The layout is three int pairs followed by one boolean: 3 × 2 × 4 = 24
 * bytes plus 1 makes 25.
 */
package com.calrator.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The record store "Record" read and written in the layout of saveRecords: wins and losses as int
 * pairs for EASY, NORMAL and HARD, then the sound setting.
 */
final class Records {
    final int[] wins = new int[3];
    final int[] losses = new int[3];
    boolean soundOn;

    static Records read() throws Exception {
        // With false, opening fails when the store does not exist, so a game that never saved
        // makes this throw instead of reading an empty store.
        RecordStore store = RecordStore.openRecordStore("Record", false);
        // MIDP record IDs start at 1, so this is the first record ever added.
        byte[] data = store.getRecord(1);
        int count = store.getNumRecords();
        store.closeRecordStore();
        // Any record count other than one, or any size other than 25 bytes, means the store is not
        // in the layout parsed below.
        if (count != 1 || data.length != 25) {
            throw new AssertionError(count + " records of " + data.length + " bytes");
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        Records records = new Records();
        // Reads in the same order that write writes: wins, then losses, for each difficulty in
        // turn.
        for (int i = 0; i < 3; i++) {
            records.wins[i] = in.readInt();
            records.losses[i] = in.readInt();
        }
        records.soundOn = in.readBoolean();
        return records;
    }

    static void write(int[] wins, int[] losses, boolean soundOn) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 3; i++) {
            out.writeInt(wins[i]);
            out.writeInt(losses[i]);
        }
        out.writeBoolean(soundOn);
        byte[] data = bytes.toByteArray();
        // With true, the store is created when it is missing.
        RecordStore store = RecordStore.openRecordStore("Record", true);
        // Overwrites record 1 when it exists, and otherwise adds the first record, which gets ID
        // 1. Either way read finds it.
        if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
        } else {
            store.addRecord(data, 0, data.length);
        }
        store.closeRecordStore();
    }
}
