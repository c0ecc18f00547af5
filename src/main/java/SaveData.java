/*
 * Keeps the game's settings and counters in static fields and stores them as one record in an RMS
 * store. initStore must run first, since the other methods use the store it opens; on an empty
 * store it writes the current field values as the first record. saveSettings overwrites that
 * record and loadSettings reads it back into the fields.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One record holds every field. initStore, saveSettings and loadSettings must use the same field
 * order and widths, 38 bytes in all.
 */
public final class SaveData {
    private static RecordStore m_RecordStore = null;
    /**
     * These defaults are what initStore writes on first run, and they stay in force when loading
     * fails.
     */
    public static int gold = 500;         //金币
    public static int bestScore = 0;     //最高得分
    public static byte musicOn = 0;   //音乐
    public static int playTime = 0;     //游戏次数
    public static byte soundOn = 0;    //音效
    public static byte difficulty = 1;                //难度
    public static int lastLevel = -1;
    public static byte vibrate = 0;  //震动
    public static byte language = 0;  //语言
    public static int handTypeItems = 2;

    public static int exchangeItems = 2;
    public static int pickItems = 2;
    public static int doubleItems = 2;
    public static int level = 1;

    public SaveData() {
    }

    /**
     * 初始化数据存储器
     */
    public static void initStore() {
        try {
            m_RecordStore = RecordStore.openRecordStore("mjwap2", true);
            // Only an empty store gets the default record, so an existing save is not overwritten.
            if (getRecordCount(m_RecordStore) <= 0) {
                ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
                DataOutputStream dataOutput = new DataOutputStream(bOutput);
                dataOutput.writeInt(gold);
                dataOutput.writeInt(bestScore);
                dataOutput.writeByte(musicOn);
                dataOutput.writeInt(playTime);
                dataOutput.writeByte(soundOn);
                dataOutput.writeByte(difficulty);
                dataOutput.writeInt(lastLevel);
                dataOutput.writeByte(vibrate);
                dataOutput.writeByte(language);
                // Written as one byte like the flags above, so only the low 8 bits of this int are
                // kept; loadSettings reads it back as a signed byte.
                dataOutput.writeByte(handTypeItems);

                dataOutput.writeInt(exchangeItems);
                dataOutput.writeInt(pickItems);
                dataOutput.writeInt(doubleItems);
                dataOutput.writeInt(level);

        

                dataOutput.close();
                byte[] bMessage = bOutput.toByteArray();
                m_RecordStore.addRecord(bMessage, 0, bMessage.length);
            }
        } catch (Exception ex) {
            // Any failure, including a failed open, is only printed and leaves m_RecordStore as it
            // was.
            System.out.println("Error in init rms " + ex);
        }
    }

   

    public static void closeStore() {
        try {
            // A null store raises an exception here that the catch turns into the printed message.
            m_RecordStore.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("can not close Rms");
        }
    }

    //获取RecordStore的记录数
    private static int getRecordCount(RecordStore store)
    throws RecordStoreException {
        return store.getNumRecords();
    }

    /**
     * 存档设置参数
     */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            DataOutputStream dOut = new DataOutputStream(bOut);
            dOut.writeInt(gold);
            dOut.writeInt(bestScore);
            dOut.writeByte(musicOn);
            dOut.writeInt(playTime);
            dOut.writeByte(soundOn);
            dOut.writeByte(difficulty);
            dOut.writeInt(lastLevel);
            dOut.writeByte(vibrate);
            dOut.writeByte(language);
            dOut.writeByte(handTypeItems);
            dOut.writeInt(exchangeItems);
            dOut.writeInt(pickItems);
            dOut.writeInt(doubleItems);
            dOut.writeInt(level);
            dOut.close();
            byte[] bMessage = bOut.toByteArray();
            // Record 1 is the one initStore added, as RMS numbers the first record of a store 1;
            // with no record the new bytes are dropped without notice.
            if (getRecordCount(m_RecordStore) > 0) {
                m_RecordStore.setRecord(1, bMessage, 0, bMessage.length);
            }

        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * 读取存档参数
     */
    public static void loadSettings() {
        try {
            DataInputStream dIn = new DataInputStream(new ByteArrayInputStream(m_RecordStore.getRecord(1)));
            // Fields are assigned in read order, so a record that ends early keeps the old values
            // of every field after the last full read, with no error reported.
            try {
                gold = dIn.readInt();
                bestScore = dIn.readInt();
                musicOn = dIn.readByte();
                playTime = dIn.readInt();
                soundOn = dIn.readByte();
                difficulty = dIn.readByte();
                lastLevel = dIn.readInt();
                vibrate = dIn.readByte();
                language = dIn.readByte();
                handTypeItems = dIn.readByte();
                exchangeItems = dIn.readInt();
                pickItems = dIn.readInt();
                doubleItems = dIn.readInt();
                level = dIn.readInt();
            } catch (Exception ex) {
            }

            dIn.close();
        } catch (Exception ex) {
        }
    }
}
