// Stand-in for an R8-made holder of four values that the code reaches as androidx.credentials.playservices.b
// (not part of the credentials library).
package androidx.credentials.playservices;

public final class b {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;

    public b(Object a, Object b, Object c, Object d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
