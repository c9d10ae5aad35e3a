package androidx.versionedparcelable;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Versioned parcel backed by a {@link Parcel}.
 */
class VersionedParcelParcel extends VersionedParcel {

    /**
     * Maps each written field id to the parcel position of that field's size placeholder.
     */
    private final SparseIntArray d = new SparseIntArray();
    private final Parcel e;
    /**
     * Read limit: field headers are scanned only while their position is below this.
     */
    private final int g;
    /**
     * Start offset; j equal to this means no field header has been read yet.
     */
    private final int f;
    private final String h;
    // id of the field whose size is still to be written, -1 if none
    private int i = -1;
    // position of the next field header to read
    private int j = 0;
    // id of the field read last
    private int k = -1;

    VersionedParcelParcel(Parcel p) {
        this(p, p.dataPosition(), p.dataSize(), "", new ArrayMap<String, Method>(),
                new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    private VersionedParcelParcel(Parcel p, int offset, int end, String prefix,
            ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache,
            ArrayMap<String, Class> parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        e = p;
        f = offset;
        g = end;
        j = f;
        h = prefix;
    }

    /**
     * Closes the open field. It overwrites the field's placeholder with the byte count from the
     * header start to the current position, then restores the position. For example, a header at
     * 100 and a position of 140 gives 40.
     */
    @Override
    public void closeField() {
        if (i >= 0) {
            int position = d.get(i);
            int currentPos = e.dataPosition();
            e.setDataPosition(position);
            e.writeInt(currentPos - position);
            e.setDataPosition(currentPos);
        }
    }

    /**
     * The child reads from the current position up to the next header, or to this parcel's end
     * when no header has been read. It shares the method and class caches.
     */
    @Override
    protected VersionedParcel createSubParcel() {
        return new VersionedParcelParcel(e, e.dataPosition(),
                j == f ? g : j, h + "  ", mReadCache, mWriteCache,
                mParcelizerCache);
    }

    @Override
    public boolean readBoolean() {
        // Any nonzero int reads as true; writeBoolean writes 1 or 0.
        return e.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        int size = e.readInt();
        // A length of -1 stands for a null array, as writeByteArray writes it.
        if (size < 0) {
            return null;
        }
        byte[] result = new byte[size];
        e.readByteArray(result);
        return result;
    }

    @Override
    protected CharSequence readCharSequence() {
        //noinspection deprecation
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(e);
    }

    /**
     * Walks field headers forward from j until the id is found. It returns false early once the
     * last id read sorts after the wanted one as decimal strings, so 10 sorts before 9.
     */
    @Override
    public boolean readField(int fieldId) {
        while (j < g) {
            if (k == fieldId) {
                return true;
            } else if (String.valueOf(k).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            e.setDataPosition(j);
            int size = e.readInt();
            k = e.readInt();
            // Size counts from the header start, so this lands on the next header.
            j += size;
        }
        return k == fieldId;
    }

    @Override
    public int readInt() {
        return e.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return e.readParcelable(VersionedParcelParcel.class.getClassLoader());
    }

    @Override
    public String readString() {
        return e.readString();
    }

    @Override
    public void setOutputField(int fieldId) {
        // Must run before i changes, so the previous field's size goes into its own placeholder.
        closeField();
        i = fieldId;
        d.put(i, e.dataPosition());
        writeInt(0);  // We will write actual size later.
        writeInt(i);
    }

    @Override
    public void writeBoolean(boolean val) {
        e.writeInt(val ? 1 : 0);
    }

    @Override
    public void writeByteArray(byte[] bytes) {
        if (bytes != null) {
            e.writeInt(bytes.length);
            e.writeByteArray(bytes);
        } else {
            e.writeInt(-1);
        }
    }

    @Override
    protected void writeCharSequence(CharSequence s) {
        //noinspection deprecation
        TextUtils.writeToParcel(s, e, 0);
    }

    @Override
    public void writeInt(int val) {
        e.writeInt(val);
    }

    @Override
    public void writeParcelable(Parcelable p) {
        e.writeParcelable(p, 0);
    }

    @Override
    public void writeString(String s) {
        e.writeString(s);
    }
    @Override
    protected void writeByteArray(byte[] bytes, int offset, int len) {
        if (bytes != null) {
            e.writeInt(bytes.length);
            e.writeByteArray(bytes, offset, len);
        } else {
            e.writeInt(-1);
        }
    }

    @Override
    protected void writeLong(long val) {
        e.writeLong(val);
    }

    @Override
    protected void writeFloat(float val) {
        e.writeFloat(val);
    }

    @Override
    protected void writeDouble(double val) {
        e.writeDouble(val);
    }

    @Override
    protected void writeStrongBinder(IBinder val) {
        e.writeStrongBinder(val);
    }

    @Override
    protected void writeStrongInterface(IInterface val) {
        e.writeStrongInterface(val);
    }

    @Override
    protected void writeBundle(Bundle val) {
        e.writeBundle(val);
    }

    @Override
    protected long readLong() {
        return e.readLong();
    }

    @Override
    protected float readFloat() {
        return e.readFloat();
    }

    @Override
    protected double readDouble() {
        return e.readDouble();
    }

    @Override
    protected IBinder readStrongBinder() {
        return e.readStrongBinder();
    }

    @Override
    protected Bundle readBundle() {
        return e.readBundle(getClass().getClassLoader());
    }
}
