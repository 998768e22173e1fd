// Back-end replacement (own code): the pages and files the in-app web screens open, served by their path on the
// code's host names (BackEnd serves a GET of a stored path). The consent dialog's privacy page (LauncherActivity,
// About) links the user agreement through the page's JS bridge `android.getCall('{"url": ...}')`, as the
// launcher's bridge expects; the user agreement page offers the employee handbook as a PDF download. The download links
// are plain http: the web client downloads with the legacy Apache client, whose https scheme can't open in this JVM
// (Robolectric's android-all SSLSocketFactory beside httpclient 4.5's connection operator).
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Web {
    static final String SITE = "https://www.company.example";
    static final String PRIVACY = "/h5page/assets/statichtml/xxt/xxtPersonalPrivacy.html";
    static final String AGREEMENT = "/h5page/assets/statichtml/xxt/xxtUserAgreemens.html";
    static final String HANDBOOK = "/h5page/files/handbook.pdf";
    static final String FILES = "http://www.company.example";

    private Web() {
    }

    static void register(Funcs f, Store st) {
        synchronized (st) {
            st.files.put(PRIVACY, page("Privacy policy", "<p>We keep your employee number and name to run the app.</p>"
                    + "<p><a href=\"javascript:void(0)\" onclick=\"android.getCall('{&quot;url&quot;:&quot;" + SITE + AGREEMENT
                    + "&quot;}')\">User agreement</a></p>"));
            st.files.put(AGREEMENT, page("User agreement", "<p>Use the app for company work only.</p>"
                    + "<p><a href=\"" + FILES + HANDBOOK + "\" download>Employee handbook (PDF)</a></p>"));
            st.files.put("/h5page/handbook.html", page("Handbook", "<p><a href=\"" + FILES + HANDBOOK + "\" download>Employee handbook (PDF)</a></p>"));
            st.files.put(HANDBOOK, pdf("Employee handbook"));
        }
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** A one-page PDF showing the text (PDF 1.4, Helvetica, cross-reference offsets counted). */
    static byte[] pdf(String text) {
        String content = "BT /F1 24 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder s = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int o : offsets) {
            s.append(String.format("%010d 00000 n \n", o));
        }
        s.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, s.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
