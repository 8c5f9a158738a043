package cn.valmevex.mydoctor.utils.tools;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Locale;

public class LogWriter {
    // 格式化为美国地区
    private static final Locale locale = Locale.US;

    private PrintWriter writer;

    public LogWriter(OutputStream os) {
        try {
            OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
            // Autoflush makes each writeLine reach the UTF-8 stream at once.
            writer = new PrintWriter(osw, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public LogWriter() {
        // By default the writer prints to standard output.
        this(System.out);
    }

    public LogWriter(String logPath, boolean isAdd) {
        try {
            // The file is opened in append mode when isAdd is true, so earlier log lines are kept.
            FileWriter fw = new FileWriter(logPath, isAdd);
            writer = new PrintWriter(fw, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        if (writer == null) {
            return;
        }
        writer.close();
    }

    public void writeLine(Object obj) {
        if (writer == null) {
            return;
        }
        writer.println(obj);
    }

    public void write(Object obj) {
        if (writer == null) {
            return;
        }
        writer.print(obj);
        // print does not trigger autoflush, so the flush here is needed for partial lines to
        // appear.
        writer.flush();
    }
}
