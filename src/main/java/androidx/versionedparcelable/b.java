package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

/**
 * Versioned parcel backed by a {@link Parcel}.
 */
class b extends a {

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

    b(Parcel p) {
        this(p, p.dataPosition(), p.dataSize(), "", new j.d.a<String, Method>(),
                new j.d.a<String, Method>(), new j.d.a<String, Class>());
    }

    private b(Parcel p, int offset, int end, String prefix,
            j.d.a<String, Method> readCache, j.d.a<String, Method> writeCache,
            j.d.a<String, Class> parcelizerCache) {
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
    public void a() {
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
    protected a b() {
        return new b(e, e.dataPosition(),
                j == f ? g : j, h + "  ", a, b,
                c);
    }

    @Override
    public boolean g() {
        // Any nonzero int reads as true; y writes 1 or 0.
        return e.readInt() != 0;
    }

    @Override
    public byte[] i() {
        int size = e.readInt();
        // A length of -1 stands for a null array, as A writes it.
        if (size < 0) {
            return null;
        }
        byte[] result = new byte[size];
        e.readByteArray(result);
        return result;
    }

    @Override
    protected CharSequence k() {
        //noinspection deprecation
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(e);
    }

    /**
     * Walks field headers forward from j until the id is found. It returns false early once the
     * last id read sorts after the wanted one as decimal strings, so 10 sorts before 9.
     */
    @Override
    public boolean m(int fieldId) {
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
    public int o() {
        return e.readInt();
    }

    @Override
    public <T extends Parcelable> T q() {
        return e.readParcelable(b.class.getClassLoader());
    }

    @Override
    public String s() {
        return e.readString();
    }

    @Override
    public void w(int fieldId) {
        // Must run before i changes, so the previous field's size goes into its own placeholder.
        a();
        i = fieldId;
        d.put(i, e.dataPosition());
        E(0);  // We will write actual size later.
        E(i);
    }

    @Override
    public void y(boolean val) {
        e.writeInt(val ? 1 : 0);
    }

    @Override
    public void A(byte[] bytes) {
        if (bytes != null) {
            e.writeInt(bytes.length);
            e.writeByteArray(bytes);
        } else {
            e.writeInt(-1);
        }
    }

    @Override
    protected void C(CharSequence s) {
        //noinspection deprecation
        TextUtils.writeToParcel(s, e, 0);
    }

    @Override
    public void E(int val) {
        e.writeInt(val);
    }

    @Override
    public void G(Parcelable p) {
        e.writeParcelable(p, 0);
    }

    @Override
    public void I(String s) {
        e.writeString(s);
    }
}
