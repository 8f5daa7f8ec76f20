/*
 * Carries one request's URL and optional body, either a byte array or a stream with length h, and
 * receives the outcome. a(byte[]) sets i true only when the response has at least 7 bytes and
 * bytes 5 and 6 are 'o' and 'k'; otherwise it leaves i false.
 */
package com.igexin.push.f.a;

import com.igexin.a.a.d.a_2;

import java.io.InputStream;

public abstract class b extends a_2 {

    public boolean i;

    String e;

    byte[] f_3;

    InputStream g_2;

    long h;

    public b(String url) {
        this.e = url;
    }

    public void a(byte[] response) {
        i = false;

        if (response == null) {
            return;
        }

        if (response.length < 7) {
            return;
        }

        if (response[5] == 'o' && response[6] == 'k') {
            i = true;
        }
    }

    public void a(Exception e) {

    }

    public void b(byte[] body) {
        this.f_3 = body;
    }

    public String c() {
        return e;
    }

    public byte[] d() {
        return f_3;
    }

    public InputStream e() {
        return g_2;
    }

    public long f() {
        return h;
    }
}
