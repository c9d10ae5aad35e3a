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
    private final SparseIntArray mPositionLookup = new SparseIntArray();
    private final Parcel mParcel;
    /**
     * Read limit: field headers are scanned only while their position is below this.
     */
    private final int mEnd;
    /**
     * Start offset; mNextRead equal to this means no field header has been read yet.
     */
    private final int mOffset;
    private final String mPrefix;
    // id of the field whose size is still to be written, -1 if none
    private int mCurrentField = -1;
    // position of the next field header to read
    private int mNextRead = 0;
    // id of the field read last
    private int mFieldId = -1;

    VersionedParcelParcel(Parcel p) {
        // Reads from the parcel's current position up to its data size, with no prefix and new
        // method and class caches.
        this(p, p.dataPosition(), p.dataSize(), "", new ArrayMap<String, Method>(),
                new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    private VersionedParcelParcel(Parcel p, int offset, int end, String prefix,
            ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache,
            ArrayMap<String, Class> parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        mParcel = p;
        mOffset = offset;
        mEnd = end;
        // Reading starts at the offset; createSubParcel compares mNextRead with mOffset to tell
        // whether any field header has been read yet.
        mNextRead = mOffset;
        mPrefix = prefix;
    }

    /**
     * Closes the open field. It overwrites the field's placeholder with the byte count from the
     * header start to the current position, then restores the position. For example, a header at
     * 100 and a position of 140 gives 40.
     */
    @Override
    public void closeField() {
        if (mCurrentField >= 0) {
            // This is where setOutputField wrote the size placeholder; the field id follows it, so
            // one header is two ints.
            int position = mPositionLookup.get(mCurrentField);
            int currentPos = mParcel.dataPosition();
            mParcel.setDataPosition(position);
            mParcel.writeInt(currentPos - position);
            mParcel.setDataPosition(currentPos);
        }
    }

    /**
     * The child reads from the current position up to the next header, or to this parcel's end
     * when no header has been read. It shares the method and class caches.
     */
    @Override
    protected VersionedParcel createSubParcel() {
        // The prefix grows by two spaces for each level of nesting.
        return new VersionedParcelParcel(mParcel, mParcel.dataPosition(),
                mNextRead == mOffset ? mEnd : mNextRead, mPrefix + "  ", mReadCache, mWriteCache,
                mParcelizerCache);
    }

    @Override
    public boolean readBoolean() {
        // Any nonzero int reads as true; writeBoolean writes 1 or 0.
        return mParcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        int size = mParcel.readInt();
        // A length of -1 stands for a null array, as writeByteArray writes it.
        if (size < 0) {
            return null;
        }
        // Parcel.writeByteArray stores its own length before the bytes, so the stream holds the
        // length twice. Parcel.readByteArray(byte[]) checks its stored length against this array's
        // size.
        byte[] result = new byte[size];
        mParcel.readByteArray(result);
        return result;
    }

    @Override
    protected CharSequence readCharSequence() {
        //noinspection deprecation
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(mParcel);
    }

    /**
     * Walks field headers forward from mNextRead until the id is found. It returns false early once the
     * last id read sorts after the wanted one as decimal strings, so 10 sorts before 9.
     */
    @Override
    public boolean readField(int fieldId) {
        while (mNextRead < mEnd) {
            if (mFieldId == fieldId) {
                return true;
            } else if (String.valueOf(mFieldId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            // The header is read from here even when the previous field's content was not fully
            // consumed, so a partial read still finds the next field.
            mParcel.setDataPosition(mNextRead);
            int size = mParcel.readInt();
            mFieldId = mParcel.readInt();
            // Size counts from the header start, so this lands on the next header.
            mNextRead += size;
        }
        // Once the end is reached, the search succeeds only if the last header read carries the
        // wanted id.
        return mFieldId == fieldId;
    }

    @Override
    public int readInt() {
        return mParcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        // Parcelables are loaded with this class's loader.
        return mParcel.readParcelable(VersionedParcelParcel.class.getClassLoader());
    }

    @Override
    public String readString() {
        return mParcel.readString();
    }

    @Override
    public void setOutputField(int fieldId) {
        // Must run before mCurrentField changes, so the previous field's size goes into its own placeholder.
        closeField();
        mCurrentField = fieldId;
        // Writing the same id again replaces the recorded position, so only the latest placeholder
        // gets its size.
        mPositionLookup.put(mCurrentField, mParcel.dataPosition());
        writeInt(0);  // We will write actual size later.
        // The reader expects the size first and the id second, as in readField.
        writeInt(mCurrentField);
    }

    @Override
    public void writeBoolean(boolean val) {
        mParcel.writeInt(val ? 1 : 0);
    }

    @Override
    public void writeByteArray(byte[] bytes) {
        if (bytes != null) {
            mParcel.writeInt(bytes.length);
            mParcel.writeByteArray(bytes);
        } else {
            mParcel.writeInt(-1);
        }
    }

    @Override
    protected void writeCharSequence(CharSequence s) {
        //noinspection deprecation
        TextUtils.writeToParcel(s, mParcel, 0);
    }

    @Override
    public void writeInt(int val) {
        mParcel.writeInt(val);
    }

    @Override
    public void writeParcelable(Parcelable p) {
        mParcel.writeParcelable(p, 0);
    }

    @Override
    public void writeString(String s) {
        mParcel.writeString(s);
    }
    @Override
    protected void writeByteArray(byte[] bytes, int offset, int len) {
        if (bytes != null) {
            mParcel.writeInt(bytes.length);
            mParcel.writeByteArray(bytes, offset, len);
        } else {
            mParcel.writeInt(-1);
        }
    }

    @Override
    protected void writeLong(long val) {
        mParcel.writeLong(val);
    }

    @Override
    protected void writeFloat(float val) {
        mParcel.writeFloat(val);
    }

    @Override
    protected void writeDouble(double val) {
        mParcel.writeDouble(val);
    }

    @Override
    protected void writeStrongBinder(IBinder val) {
        mParcel.writeStrongBinder(val);
    }

    @Override
    protected void writeStrongInterface(IInterface val) {
        mParcel.writeStrongInterface(val);
    }

    @Override
    protected void writeBundle(Bundle val) {
        mParcel.writeBundle(val);
    }

    @Override
    protected long readLong() {
        return mParcel.readLong();
    }

    @Override
    protected float readFloat() {
        return mParcel.readFloat();
    }

    @Override
    protected double readDouble() {
        return mParcel.readDouble();
    }

    @Override
    protected IBinder readStrongBinder() {
        return mParcel.readStrongBinder();
    }

    @Override
    protected Bundle readBundle() {
        // The Bundle is read with this class's loader.
        return mParcel.readBundle(getClass().getClassLoader());
    }
}
