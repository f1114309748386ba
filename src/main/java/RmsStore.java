/*
 * Keeps one record of typed fields in a MIDP RecordStore and edits it in memory. openStore must be
 * called first, then initRecord with a column table of name and type pairs, which either loads
 * record 1 or writes the default values as a new record. readValues and updateValue work on an
 * in-memory copy by replaying the fields in column order through data streams, and commit writes
 * that copy back to record 1. Each public method locks on the instance, and errors are caught and
 * only printed or ignored.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RmsStore
{

    public RmsStore()
    {
        columns = null;
        store = null;
        buffer = null;
        reader = null;
    }

    /**
     * Column names are matched without regard to case. Returns -1 when no store is open, no
     * columns are set, or the name is unknown.
     */
    private int findColumn(String fieldName)
    {
        int column = -1;
        if(store != null && columns != null)
        {
            fieldName = fieldName.toLowerCase();
            for(int i = 0; i < columns.length; i++)
            {
                if(columns[i][0] != null && columns[i][0].toLowerCase().equals(fieldName))
                {
                    return i;
                }
            }

        }
        return column;
    }

    /**
     * The store is created if it does not exist; if opening fails it returns false and store stays
     * null.
     */
    public final boolean openStore(String databaseName)
    {
        boolean flag = false;
        synchronized(this)
        {
            try
            {
                store = RecordStore.openRecordStore(databaseName, true);
                flag = true;
            }
            catch(Exception exception)
            {
                System.out.println("RMS open error");
            }
        }
        return flag;
    }

    /**
     * Each column is a pair of name and type, the type being byte, short, int, long, char or
     * string in any case. If the store already has records, the first record is used as it is, so
     * the column table must match how that record was written. On an empty store, the defaults in
     * r are encoded in column order and added as a record.
     */
    public final void initRecord(String aColumns[][], String r[])
    {
        synchronized(this)
        {
            try
            {
                columns = aColumns;
                if(store != null)
                {
                    if(store.getNumRecords() > 0)
                    {
                        byte record[] = store.getRecord(1);
                        buffer = new ByteArrayInputStream(record);
                        reader = new DataInputStream(buffer);
                    } else
                    {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        DataOutputStream writer = new DataOutputStream(out);
                        // Defaults are only encoded when r has exactly one entry per column;
                        // otherwise an empty record is added.
                        if(aColumns.length == r.length)
                        {
                            for(int i = 0; i < r.length; i++)
                            {
                                if(aColumns[i][1].toLowerCase().equals("byte"))
                                {
                                    writer.writeByte(Byte.parseByte(r[i]));
                                } else
                                if(aColumns[i][1].toLowerCase().equals("short"))
                                {
                                    writer.writeShort(Short.parseShort(r[i]));
                                } else
                                if(aColumns[i][1].toLowerCase().equals("int"))
                                {
                                    writer.writeInt(Integer.parseInt(r[i]));
                                } else
                                if(aColumns[i][1].toLowerCase().equals("long"))
                                {
                                    writer.writeLong(Long.parseLong(r[i]));
                                } else
                                if(aColumns[i][1].toLowerCase().equals("char"))
                                {
                                    // A char column stores only the first character of its
                                    // default, so that default needs at least one character or the
                                    // exception skips adding the record.
                                    writer.writeChar(r[i].charAt(0));
                                } else
                                if(aColumns[i][1].toLowerCase().equals("string"))
                                {
                                    writer.writeUTF(r[i]);
                                }
                            }

                        }
                        writer.flush();
                        byte record[] = out.toByteArray();
                        buffer = new ByteArrayInputStream(record);
                        reader = new DataInputStream(buffer);
                        out.close();
                        writer.close();
                        store.addRecord(record, 0, record.length);
                    }
                }
            }
            catch(Exception exception)
            {
                System.out.println("RMS init error" + exception.toString());
            }
        }
    }

    /**
     * Returns a pair of the value and its declared type, both as strings. Fields have no offsets,
     * so it resets the reader and decodes every field from the first up to the one wanted, keeping
     * only the last; for columns int a and string b, reading b first consumes four bytes for a. An
     * unknown name gives column -1, so the loop does not run and both entries stay null.
     */
    public final String[] readValues(String fieldName)
    {
        String readString[] = new String[2];
        synchronized(this)
        {
            try
            {
                if(store != null && buffer != null && reader != null)
                {
                    // reset goes back to the start because a ByteArrayInputStream's mark is at
                    // position 0 unless moved.
                    reader.reset();
                    int column = findColumn(fieldName);
                    for(int i = 0; i <= column; i++)
                    {
                        if(columns[i][1].toLowerCase().equals("byte"))
                        {
                            readString[0] = String.valueOf(reader.readByte());
                            readString[1] = columns[i][1];
                            continue;
                        }
                        if(columns[i][1].toLowerCase().equals("short"))
                        {
                            readString[0] = String.valueOf(reader.readShort());
                            readString[1] = columns[i][1];
                            continue;
                        }
                        if(columns[i][1].toLowerCase().equals("int"))
                        {
                            readString[0] = String.valueOf(reader.readInt());
                            readString[1] = columns[i][1];
                            continue;
                        }
                        if(columns[i][1].toLowerCase().equals("long"))
                        {
                            readString[0] = String.valueOf(reader.readLong());
                            readString[1] = columns[i][1];
                            continue;
                        }
                        if(columns[i][1].toLowerCase().equals("char"))
                        {
                            readString[0] = String.valueOf(reader.readChar());
                            readString[1] = columns[i][1];
                            continue;
                        }
                        if(columns[i][1].toLowerCase().equals("string"))
                        {
                            readString[0] = String.valueOf(reader.readUTF());
                            readString[1] = columns[i][1];
                        }
                    }

                }
            }
            catch(Exception exception)
            {
                System.out.println("RMS read error");
            }
        }
        return readString;
    }

    /**
     * Rebuilds the whole record: each field is read from the old copy and written to a new stream,
     * and for the named column the old value is skipped and the parsed new value is written
     * instead. The new bytes replace the in-memory copy, but nothing is saved until commit. An
     * unknown name copies the record unchanged and still returns true; a parse error returns false
     * and keeps the old copy.
     */
    public final boolean updateValue(String fieldName, String updateValue)
    {
        boolean flag = false;
        synchronized(this)
        {
            try
            {
                if(store != null && buffer != null && reader != null)
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    DataOutputStream writer = new DataOutputStream(out);
                    reader.reset();
                    int column = findColumn(fieldName);
                    for(int i = 0; i < columns.length; i++)
                    {
                        if(i == column)
                        {
                            if(columns[i][1].toLowerCase().equals("byte"))
                            {
                                reader.readByte();
                                writer.writeByte(Byte.parseByte(updateValue));
                                continue;
                            }
                            if(columns[i][1].toLowerCase().equals("short"))
                            {
                                reader.readShort();
                                writer.writeShort(Short.parseShort(updateValue));
                                continue;
                            }
                            if(columns[i][1].toLowerCase().equals("int"))
                            {
                                reader.readInt();
                                writer.writeInt(Integer.parseInt(updateValue));
                                continue;
                            }
                            if(columns[i][1].toLowerCase().equals("long"))
                            {
                                reader.readLong();
                                writer.writeLong(Long.parseLong(updateValue));
                                continue;
                            }
                            if(columns[i][1].toLowerCase().equals("char"))
                            {
                                reader.readChar();
                                writer.writeChar(updateValue.charAt(0));
                                continue;
                            }
                            if(columns[i][1].toLowerCase().equals("string"))
                            {
                                reader.readUTF();
                                writer.writeUTF(updateValue);
                            }
                            continue;
                        }
                        if(columns[i][1].toLowerCase().equals("byte"))
                        {
                            writer.writeByte(reader.readByte());
                            continue;
                        }
                        if(columns[i][1].toLowerCase().equals("short"))
                        {
                            writer.writeShort(reader.readShort());
                            continue;
                        }
                        if(columns[i][1].toLowerCase().equals("int"))
                        {
                            writer.writeInt(reader.readInt());
                            continue;
                        }
                        if(columns[i][1].toLowerCase().equals("long"))
                        {
                            writer.writeLong(reader.readLong());
                            continue;
                        }
                        if(columns[i][1].toLowerCase().equals("char"))
                        {
                            writer.writeChar(reader.readChar());
                            continue;
                        }
                        if(columns[i][1].toLowerCase().equals("string"))
                        {
                            writer.writeUTF(reader.readUTF());
                        }
                    }

                    byte record[] = out.toByteArray();
                    buffer.close();
                    reader.close();
                    // Reader and buffer are replaced together so later reads and commits see the
                    // new bytes from position 0.
                    buffer = new ByteArrayInputStream(record);
                    reader = new DataInputStream(buffer);
                    out.close();
                    writer.close();
                    flag = true;
                }
            }
            catch(Exception exception)
            {
                System.out.println("RMS update error");
            }
        }
        return flag;
    }

    /**
     * Writes the whole in-memory copy over record 1. It resets first so that available() gives the
     * full length. Failures are silently ignored, so callers cannot tell whether the save
     * happened.
     */
    public final void commit()
    {
        synchronized(this)
        {
            if(store != null && buffer != null && reader != null)
            {
                try
                {
                    reader.reset();
                    byte record[] = new byte[reader.available()];
                    reader.read(record, 0, record.length);
                    store.setRecord(1, record, 0, record.length);
                }
                catch(Exception exception) { }
            }
        }
    }

    /**
     * Rows of name and type; their order fixes the order of fields in the record.
     */
    private String columns[][];
    private RecordStore store;
    /**
     * The in-memory copy of the record; reader wraps this buffer and both are always replaced
     * together.
     */
    private ByteArrayInputStream buffer;
    private DataInputStream reader;
}
