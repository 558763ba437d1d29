import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import javax.imageio.ImageIO;

/**
 * Writes the data files the program reads (src/main/assets) and the placeholder icons of
 * src/main/res, from the readable sources beside this file (*.txt) and the tables below.
 * Run from the project root:  java src/main/assets-src/GenData.java
 * then:  java src/main/assets-src/WrapperAssets.java src/main/assets   (the licence wrapper's files)
 *
 * Formats follow the reading code named at each writer: packs as PackManager reads them, numbers
 * little-endian, except "shaders" which ShaderManager reads big-endian.
 */
public class GenData {
    static final String SRC = "src/main/assets-src/";
    static final String OUT = "src/main/assets/";
    static final String RES = "src/main/res/";

    public static void main(String[] args) throws Exception {
        new File(OUT).mkdirs();
        icons();
        shaders();
        mathPack();
        fontPack();
        balancePack();
        tilePack();
        cityPack();
        questPack();
        jsonPack();
        guiPack();
        spritePacks();
        // textPacks must run after guiPack: element() adds the button captions to the captions
        // list while guiPack builds the layouts, and textPacks writes whatever that list holds at
        // that moment.
        textPacks();
        soundPacks();
        appProperties();
        wrapperFiles();
    }

    // ------------------------------------------------------------------ byte writer (little-endian)

    static class Buf {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        /**
         * Values are cut to their low bits without a check. s16(0x12345) writes 45 23 and s16(-1)
         * writes FF FF. s32 is two s16 calls with the low half first, so s32(0x11223344) writes 44
         * 33 22 11.
         */
        Buf u8(int v) { out.write(v & 0xFF); return this; }
        Buf s16(int v) { u8(v); u8(v >> 8); return this; }
        Buf s32(int v) { s16(v); s16(v >> 16); return this; }
        Buf bytes(byte[] b) { out.write(b, 0, b.length); return this; }
        int size() { return out.size(); }
        byte[] get() { return out.toByteArray(); }
    }

    static void write(String name, byte[] data) throws IOException {
        File f = new File(name);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(data);
        }
    }

    static void writeText(String name, String text) throws IOException {
        write(name, text.getBytes(StandardCharsets.UTF_8));
    }

    static List<String> lines(String name) throws IOException {
        List<String> out = new ArrayList<>();
        for (String l : Files.readAllLines(new File(SRC + name).toPath(), StandardCharsets.UTF_8)) {
            // a comment is a line starting with '#' or the rest after "# " ("#1" is text)
            int hash = l.startsWith("#") ? 0 : l.indexOf("# ");
            if (hash >= 0) {
                l = l.substring(0, hash);
            }
            l = l.trim();
            if (!l.isEmpty()) {
                out.add(l);
            }
        }
        return out;
    }

    /**
     * PackManager layout: short version, short count, short subpack count (1), short start (0),
     * then per entry u8 name length, name, int offset, int size; then the data. Each entry's data
     * starts with one tag byte that the reader skips, so size = payload + 1.
     */
    static void writePack(String name, List<byte[]> entries) throws IOException {
        int n = entries.size();
        // The header size must be known before any offset is written, because offsets count from
        // the first byte of the file. Names are the decimal indices, so each entry costs 1 +
        // digits + 8 bytes. With two entries the header is 8 + 2 × 10 = 28, so entry 0 starts at
        // 28.
        int header = 2 + 2 + 2 + 2;
        for (int i = 0; i < n; i++) {
            header += 1 + String.valueOf(i).length() + 4 + 4;
        }
        Buf b = new Buf();
        b.s16(1).s16(n).s16(1).s16(0);
        int offset = header;
        for (int i = 0; i < n; i++) {
            // A null entry is written as an empty payload but still gets its tag byte, so its size
            // is 1. The data loop below must treat null the same way, or the offsets drift.
            byte[] e = entries.get(i) == null ? new byte[0] : entries.get(i);
            byte[] nm = String.valueOf(i).getBytes(StandardCharsets.US_ASCII);
            b.u8(nm.length).bytes(nm).s32(offset).s32(e.length + 1);
            offset += e.length + 1;
        }
        for (byte[] e : entries) {
            b.u8(0).bytes(e == null ? new byte[0] : e);
        }
        write(OUT + name, b.get());
    }

    /** GLLib.readArray: u8 type (0 byte, 1 short, 2 int), int length, elements. */
    static byte[] intArray(int[] a) {
        // Example: {3, 4} takes 1 + 4 + 8 = 13 bytes.
        Buf b = new Buf().u8(2).s32(a.length);
        for (int v : a) {
            b.s32(v);
        }
        return b.get();
    }

    // ------------------------------------------------------------------ res icons

    static void icons() throws Exception {
        // launcher: an orange disc; status bar: a white disc (the system tints it)
        BufferedImage icon = disc(48, new Color(0xFF8F00));
        ImageIO.write(icon, "png", mk(RES + "drawable-mdpi/ic_launcher.png"));
        ImageIO.write(icon, "png", mk(RES + "mipmap-mdpi/ic_launcher.png"));
        ImageIO.write(disc(24, Color.WHITE), "png", mk(RES + "drawable-mdpi/pn_status_icon.png"));
    }

    static File mk(String path) {
        File f = new File(path);
        f.getParentFile().mkdirs();
        return f;
    }

    static BufferedImage disc(int size, Color colour) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setColor(colour);
        // The 1-pixel inset leaves a transparent border, and antialiasing off keeps the edge hard.
        g.fillOval(1, 1, size - 2, size - 2);
        g.dispose();
        return img;
    }

    // ------------------------------------------------------------------ shaders

    /**
     * ShaderManager: big-endian int n, n int offsets (from the first byte after the table), then
     * the sources. Use: 1 colour vertex, 0/4/3/5/2 colour fragments of blend modes 0/1/2/4/5,
     * 9 texture vertex, 13 wide-vertex vertex, 11/14/15/16 texel fetch heads (RGBA, palette,
     * palette wide, other formats), 8/17/12/18/10 fragment tails of blend modes 0/1/2/4/5.
     */
    static void shaders() throws IOException {
        String prec = "#ifdef PRECISION_HP\nprecision highp float;\n#else\nprecision mediump float;\n#endif\n";
        String colourFrag = prec + "uniform vec4 fxColor;\nvarying vec4 color;\nvoid main() {\n  gl_FragColor = color * fxColor;\n}\n";
        String tail = "uniform vec4 fxColor;\nvoid main() {\n  gl_FragColor = texel() * fxColor;\n}\n";
        String[] src = new String[19];
        src[0] = colourFrag;
        src[1] = "uniform mat4 projectionMatrix;\nattribute vec4 vPosition;\nattribute vec4 vColor;\nvarying vec4 color;\n"
                + "void main() {\n  color = vColor;\n  gl_Position = projectionMatrix * vPosition;\n}\n";
        src[2] = colourFrag;
        src[3] = colourFrag;
        src[4] = colourFrag;
        src[5] = colourFrag;
        // The unused ids stay as empty strings so that the table keeps 19 entries at fixed
        // positions.
        src[6] = "";
        src[7] = "";
        src[8] = tail;
        src[9] = "uniform mat4 projectionMatrix;\nattribute vec4 vPosition;\nattribute vec2 vUV;\nvarying vec2 uv;\n"
                + "void main() {\n  uv = vUV;\n  gl_Position = projectionMatrix * vPosition;\n}\n";
        src[10] = tail;
        src[11] = prec + "uniform sampler2D textureSampler;\nvarying vec2 uv;\nvec4 texel() {\n  return texture2D(textureSampler, uv);\n}\n";
        src[12] = tail;
        src[13] = src[9];
        src[14] = prec + "uniform sampler2D textureSampler;\nuniform sampler2D paletteSampler;\nvarying vec2 uv;\n"
                + "vec4 texel() {\n  float index = texture2D(textureSampler, uv).a;\n  return texture2D(paletteSampler, vec2(index, 0.5));\n}\n";
        src[15] = prec + "uniform sampler2D textureSampler;\nuniform sampler2D paletteSampler;\nuniform float width;\nuniform float height;\n"
                + "varying vec2 uv;\nvec4 texel() {\n  vec2 size = vec2(width, height);\n  vec2 cell = (floor(uv * size) + 0.5) / size;\n"
                + "  float index = texture2D(textureSampler, cell).a;\n  return texture2D(paletteSampler, vec2(index, 0.5));\n}\n";
        src[16] = src[11];
        src[17] = tail;
        src[18] = tail;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int[] offsets = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            // Offsets count from the start of the sources, not from the start of the file. Entries
            // 6 and 7 are empty, so their offsets equal entry 8's.
            offsets[i] = data.size();
            // getBytes turns any non-ASCII character into '?', so the sources must stay ASCII.
            byte[] b = src[i].getBytes(StandardCharsets.US_ASCII);
            data.write(b, 0, b.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // DataOutputStream writes big-endian, so this format does not go through the little-endian
        // Buf.
        java.io.DataOutputStream d = new java.io.DataOutputStream(out);
        d.writeInt(src.length);
        for (int o : offsets) {
            d.writeInt(o);
        }
        d.write(data.toByteArray());
        write(OUT + "shaders", out.toByteArray());
    }

    // ------------------------------------------------------------------ /1 math tables

    static final int FRAC_BITS = 8;
    static final int CIRCLE_BITS = 10;

    /** GLUtil: entry 0 = int[256], 16·sqrt(i) (logFixed's shifts); entry 1 = sine of a quarter turn. */
    static void mathPack() throws IOException {
        int[] root = new int[256];
        for (int i = 0; i < 256; i++) {
            // Worked values: root[4] = 32, root[100] = 160, root[255] = 255.
            root[i] = (int) Math.round(16 * Math.sqrt(i));
        }
        // A full turn has 1024 steps, so quarter is 256 and the table has 257 entries, both ends
        // included: sin[0] = 0, sin[128] = 181 (0.7071 × 256), sin[256] = 256.
        int quarter = (1 << CIRCLE_BITS) / 4;
        int[] sin = new int[quarter + 1];
        for (int i = 0; i <= quarter; i++) {
            sin[i] = (int) Math.round(Math.sin(Math.PI / 2 * i / quarter) * (1 << FRAC_BITS));
        }
        List<byte[]> e = new ArrayList<>();
        e.add(intArray(root));
        e.add(intArray(sin));
        writePack("1", e);
    }

    // ------------------------------------------------------------------ sprites (BSprite, Image.parseSprite)

    /**
     * A sprite of rectangle modules only. Flags: 16-bit module sizes (1<<4), fmodule positions
     * (1<<10), frame module counts (1<<11), no stored frame rects (1<<12, the reader measures
     * them), 16-bit aframe offsets (1<<18), anim counts (1<<19), fmodule module ids (1<<20),
     * aframe frame ids (1<<21), extra flags follow (1<<22): palette block (1<<20).
     * Module types: 254 filled rectangle, 253 marker (not drawn).
     */
    static class Sprite {
        final List<int[]> modules = new ArrayList<>();   // type, colour, w, h
        final List<int[]> fmodules = new ArrayList<>();  // module, x, y
        final List<int[]> frames = new ArrayList<>();    // first fmodule, count
        final List<int[]> aframes = new ArrayList<>();   // frame, duration, ox, oy
        final List<int[]> anims = new ArrayList<>();     // first aframe, count

        int module(int type, int colour, int w, int h) {
            for (int i = 0; i < modules.size(); i++) {
                int[] m = modules.get(i);
                // Identical modules are shared. The many one-pixel runs of equal width in a font
                // then cost one module each. The lookup is linear.
                if (m[0] == type && m[1] == colour && m[2] == w && m[3] == h) {
                    return i;
                }
            }
            modules.add(new int[] { type, colour, w, h });
            return modules.size() - 1;
        }

        /** Starts a frame; the fmodules added until the next call belong to it. */
        int frame() {
            // place() adds to the last frame, so frame() must come before the first place();
            // otherwise frames.get(-1) throws.
            frames.add(new int[] { fmodules.size(), 0 });
            return frames.size() - 1;
        }

        void place(int module, int x, int y) {
            fmodules.add(new int[] { module, x, y });
            frames.get(frames.size() - 1)[1]++;
        }

        /** One anim per frame, each one aframe long. */
        void animPerFrame() {
            for (int f = 0; f < frames.size(); f++) {
                anims.add(new int[] { aframes.size(), 1 });
                aframes.add(new int[] { f, 1, 0, 0 });
            }
        }

        byte[] bytes() {
            int flags = (1 << 4) | (1 << 10) | (1 << 11) | (1 << 12) | (1 << 18) | (1 << 19) | (1 << 20) | (1 << 21) | (1 << 22);
            Buf b = new Buf().s16(1503).s32(flags).s32(1 << 20);
            b.s16(modules.size());
            for (int[] m : modules) {
                b.u8(m[0]);
                // A marker is written without a colour: 5 bytes against 9 for a rectangle.
                if (m[0] != 253) {
                    b.s32(m[1]);
                }
                b.s16(m[2]).s16(m[3]);
            }
            b.s16(fmodules.size());
            for (int[] f : fmodules) {
                b.s16(f[0]).s16(f[1]).s16(f[2]).u8(0);
            }
            b.s16(frames.size());
            for (int[] f : frames) {
                // Frames are stored as (first, count) but written count first; anims below are
                // written the same way.
                b.s16(f[1]).s16(f[0]);
            }
            b.s16(aframes.size());
            for (int[] a : aframes) {
                // The duration is one byte, so it must stay at 255 or below.
                b.s16(a[0]).u8(a[1]).s16(a[2]).s16(a[3]).u8(0);
            }
            b.s16(anims.size());
            for (int[] a : anims) {
                b.s16(a[1]).s16(a[0]);
            }
            // palette block (extra flag 1<<20), which drawing reads: ARGB palette (0x8888) of raw
            // 8-bit indices (0x5602), one image with one palette of one white colour, 1 x 1 pixel
            b.s16(0x8888).s16(0x5602).u8(1);
            b.u8(1).u8(1).s32(0xFFFFFFFF);
            b.s16(1).s16(1).s32(1).u8(0);
            return b.get();
        }
    }

    /** Base colours of the placeholder palette; shades tell frames (states) apart. */
    static int shade(int rgb, int step) {
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, bl = rgb & 0xFF;
        // step & 3 makes frame 5 use shade 1. Example: shade(0x1565C0, 1) multiplies by 1.35,
        // giving 21→28, 101→136, 192→259 clamped to 255, so the result is 0xFF1C88FF.
        float k = new float[] { 1f, 1.35f, 0.55f, 0.8f }[step & 3];
        r = Math.min(255, (int) (r * k));
        g = Math.min(255, (int) (g * k));
        bl = Math.min(255, (int) (bl * k));
        return 0xFF000000 | r << 16 | g << 8 | bl;
    }

    /**
     * A placeholder sprite: frame k is one solid rectangle w x h (centred on x, standing on y for
     * ground objects), coloured by shade k % 4 of the base colour, so frames read as states:
     * 0 normal, 1 light (pressed/hovered), 2 dark (disabled), 3 dim (locked). One anim per frame.
     */
    static Sprite block(int rgb, int w, int h, int frames, boolean grounded) {
        Sprite s = new Sprite();
        for (int f = 0; f < frames; f++) {
            s.frame();
            // With only four shades, a sprite holds at most four modules whatever its frame count.
            // 1000 frames still means 1000 fmodules.
            int m = s.module(254, shade(rgb, f), w, h);
            // Grounded sprites hang from their bottom centre. w / 2 truncates, so w = 33 gives x =
            // -16.
            s.place(m, grounded ? -w / 2 : 0, grounded ? -h : 0);
        }
        s.animPerFrame();
        return s;
    }

    // ------------------------------------------------------------------ /2 fonts

    static final String TTF = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";

    /**
     * FontManager loads sprite 0/2/4/6/8 of pack "2" and the char map after each (1/3/5/7/9).
     * The glyphs are a copy of a font the machine has (DejaVu Sans Bold), rasterised and stored
     * as one filled rectangle per run of lit pixels. Frame 0 holds the metrics as markers
     * (y: -ascent, descent, descent + line gap); frame 1 is the box for unmapped characters;
     * character c (32..126) is frame c - 30, whose first fmodule is a marker at x = advance.
     */
    static void fontPack() throws Exception {
        Font base = Font.createFont(Font.TRUETYPE_FONT, new File(TTF));
        int[] sizes = { 18, 26, 14, 22, 18 };
        List<byte[]> e = new ArrayList<>();
        for (int size : sizes) {
            // Entries alternate sprite and map, so font k's sprite is entry 2k and its map is
            // entry 2k + 1.
            e.add(fontSprite(base.deriveFont((float) size)).bytes());
            int[] map = new int[1 + 128 * 2];
            map[0] = 128;
            for (int c = 0; c < 128; c++) {
                map[1 + 2 * c] = c;
                // map[0] is the pair count; then come (character, frame) pairs for 0..127. Frames
                // 0 and 1 are the metrics and the box, so ' ' maps to frame 2 and 'A' (65) to
                // frame 35. Every other character maps to the box.
                map[2 + 2 * c] = c >= 32 && c < 127 ? c - 30 : 1;
            }
            e.add(intArray(map));
        }
        writePack("2", e);
    }

    static Sprite fontSprite(Font font) {
        // The 1 x 1 image only supplies a Graphics2D to measure with; nothing is drawn on it.
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D pg = probe.createGraphics();
        java.awt.FontMetrics fm = pg.getFontMetrics(font);
        int ascent = fm.getAscent(), descent = fm.getDescent();
        pg.dispose();
        Sprite s = new Sprite();
        int marker = s.module(253, 0, 0, 0);
        s.frame();
        s.place(marker, 0, -ascent);
        s.place(marker, 0, descent);
        // The line gap is fixed at 2 pixels below the descent.
        s.place(marker, 0, descent + 2);
        // frame 1: unmapped character box
        s.frame();
        // The box leaves a 1-pixel margin on each side and runs from 2 pixels below the ascent
        // line down to the baseline.
        int boxW = fm.charWidth('M') - 2;
        s.place(marker, boxW + 2, 0);
        s.place(s.module(254, 0xFFFFFFFF, boxW, ascent - 2), 1, -ascent + 2);
        for (int c = 32; c < 127; c++) {
            s.frame();
            int adv = fm.charWidth(c);
            s.place(marker, adv, 0);
            // The 4 spare columns catch glyph pixels that overhang the advance. A height of ascent
            // + descent puts the baseline at row ascent.
            BufferedImage img = new BufferedImage(adv + 4, ascent + descent, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            // With antialiasing off, nearly every pixel is fully lit or clear, and the 128 alpha
            // test decides the rest.
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
            g.setFont(font);
            g.setColor(Color.WHITE);
            g.drawString(String.valueOf((char) c), 0, ascent);
            g.dispose();
            for (int y = 0; y < img.getHeight(); y++) {
                int x = 0;
                while (x < img.getWidth()) {
                    if ((img.getRGB(x, y) >>> 24) < 128) {
                        x++;
                        continue;
                    }
                    int start = x;
                    while (x < img.getWidth() && (img.getRGB(x, y) >>> 24) >= 128) {
                        x++;
                    }
                    // Each run becomes a rectangle one pixel high. y - ascent makes the
                    // coordinates relative to the baseline, like the metric markers.
                    s.place(s.module(254, 0xFFFFFFFF, x - start, 1), start, y - ascent);
                }
            }
        }
        return s;
    }

    // ------------------------------------------------------------------ /23 balance tables

    /** The same sum as GLLib.computeChecksum. */
    static int checksum(byte[] data, int off, int len, int seed) {
        int h = seed;
        for (int i = off; i < off + len; i++) {
            // int arithmetic wraps on overflow. Bytes 1, 2 with seed 0 give 1 × 31 + 2 = 33.
            h = h * 31 + (data[i] & 0xFF);
        }
        return h;
    }

    /**
     * GameBalance.loadAll: 63 entries; each: 4 unused bytes, short columns, short rows, one type
     * byte per column (4 = int), 'H', rows x columns values, int checksum of all bytes before it.
     */
    static void balancePack() throws IOException {
        int[][][] tables = new int[63][][];
        int[][] cur = null;
        for (String l : lines("balance.txt")) {
            if (l.startsWith("table ")) {
                // A header line reads "table T cols=C rows=R: ...", and substring(5) drops "cols="
                // or "rows=".
                String[] p = l.split(":")[0].trim().split("\\s+");
                int t = Integer.parseInt(p[1]);
                int cols = Integer.parseInt(p[2].substring(5));
                int rows = Integer.parseInt(p[3].substring(5));
                cur = tables[t] = new int[rows][cols];
            } else if (l.matches("\\d+:.*")) {
                // "r: c=v c=v ..." sets single cells of row r.
                int r = Integer.parseInt(l.substring(0, l.indexOf(':')));
                for (String cell : l.substring(l.indexOf(':') + 1).trim().split("\\s+")) {
                    String[] kv = cell.split("=");
                    cur[r][Integer.parseInt(kv[0])] = Integer.parseInt(kv[1]);
                }
            } else {
                // "c = values" fills column c of every row. A short list repeats its last value,
                // so "5 7" gives 5, 7, 7, ... "row" gives r, and "row*k+b" gives r × k + b:
                // row*10+5 in row 3 is 35. Later lines overwrite earlier ones. A cell or column
                // line before any table line finds cur null.
                int c = Integer.parseInt(l.substring(0, l.indexOf('=')).trim());
                String v = l.substring(l.indexOf('=') + 1).trim();
                String[] vals = v.split("\\s+");
                for (int r = 0; r < cur.length; r++) {
                    int value;
                    if (v.startsWith("row")) {
                        int k = 1, b = 0;
                        String rest = v.substring(3);
                        if (rest.startsWith("*")) {
                            String[] kb = rest.substring(1).split("\\+");
                            k = Integer.parseInt(kb[0]);
                            b = kb.length > 1 ? Integer.parseInt(kb[1]) : 0;
                        }
                        value = r * k + b;
                    } else {
                        value = Integer.parseInt(vals[Math.min(r, vals.length - 1)]);
                    }
                    cur[r][c] = value;
                }
            }
        }
        List<byte[]> e = new ArrayList<>();
        for (int t = 0; t < 63; t++) {
            int[][] tab = tables[t];
            // A table missing from balance.txt gets 0 columns, 0 rows and no type bytes or 'H',
            // but still its checksum.
            int rows = tab == null ? 0 : tab.length;
            int cols = rows == 0 ? 0 : tab[0].length;
            Buf b = new Buf().s32(0).s16(cols).s16(rows);
            if (rows > 0) {
                for (int c = 0; c < cols; c++) {
                    b.u8(4);
                }
                b.u8('H');
                for (int[] row : tab) {
                    for (int v : row) {
                        b.s32(v);
                    }
                }
            }
            byte[] body = b.get();
            // The checksum covers the whole body, including the 4 leading zero bytes, with seed 0.
            e.add(new Buf().bytes(body).s32(checksum(body, 0, body.length, 0)).get());
        }
        writePack("23", e);
    }

    // ------------------------------------------------------------------ /24 tileset, /25 tile layers

    static final int GRID = 32;

    /** Pack "24": the city tileset (sprite bank 2): four ground tiles 64 x 64, frame = tile value. */
    static void tilePack() throws IOException {
        Sprite tiles = new Sprite();
        int[] ground = { 0x5DA130, 0x4E8A28, 0x7B6A4F, 0x3C78B4 }; // grass, dark grass, path, water
        for (int c : ground) {
            tiles.frame();
            tiles.place(tiles.module(254, 0xFF000000 | c, 64, 64), 0, 0);
        }
        tiles.animPerFrame();
        List<byte[]> e = new ArrayList<>();
        e.add(tiles.bytes());
        writePack("24", e);

        // Pack "25": 0-2 loading screen layer, 3-5 city ground layer (header: short w, short h,
        // 4 spare bytes, iso byte; then one tile byte and one flag byte per cell); 9/10 grid map and
        // 12/13 zone map of the city grid (header short w, short h; one short per cell).
        List<byte[]> l = new ArrayList<>();
        // Each layer call adds three entries (header, tiles, flags), filling entries 0-5. The
        // empty entries after them keep the maps at 9/10 and 12/13.
        layer(l, 20, 12, 0);
        layer(l, 64, 32, 1);
        l.add(new byte[0]);
        l.add(new byte[0]);
        l.add(new byte[0]);
        l.add(new Buf().s16(GRID).s16(GRID).get());
        Buf grid = new Buf();
        for (int i = 0; i < GRID * GRID; i++) {
            grid.s16(0); // free ground
        }
        l.add(grid.get());
        l.add(new byte[0]);
        l.add(new Buf().s16(GRID).s16(GRID).get());
        Buf zone = new Buf();
        for (int i = 0; i < GRID * GRID; i++) {
            zone.s16(1); // walkable (Pedestrian.walkableTypes, CityGrid.pickRandomCell)
        }
        l.add(zone.get());
        l.add(new byte[0]);
        writePack("25", l);
    }

    static void layer(List<byte[]> l, int w, int h, int pattern) {
        l.add(new Buf().s16(w).s16(h).s32(0).u8(0).get());
        Buf tiles = new Buf();
        Buf flags = new Buf();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // a checker of the two grass shades with a path across the middle
                int t = pattern == 0 ? 0 : (y == h / 2 ? 2 : (x + y) & 1);
                tiles.u8(t);
                flags.u8(0);
            }
        }
        l.add(tiles.get());
        l.add(flags.get());
    }

    // ------------------------------------------------------------------ /26 city records

    static void cityPack() throws IOException {
        Map<Integer, Buf> cities = new LinkedHashMap<>();
        Buf cur = null;
        for (String l : lines("city.txt")) {
            String[] p = l.split("\\s+");
            if (p[0].equals("city")) {
                cur = new Buf();
                // Entries are fetched by city number below, so the numbers must run 0..n-1 without
                // gaps; a missing number makes get(i) return null. A record line before any "city"
                // line finds cur null.
                cities.put(Integer.parseInt(p[1]), cur);
                continue;
            }
            // A record is four shorts, then the count of the remaining numbers, then those
            // numbers.
            cur.s16(Integer.parseInt(p[0])).s16(Integer.parseInt(p[1]));
            cur.s16(Integer.parseInt(p[2])).s16(Integer.parseInt(p[3]));
            cur.s16(p.length - 4);
            for (int i = 4; i < p.length; i++) {
                cur.s16(Integer.parseInt(p[i]));
            }
        }
        List<byte[]> e = new ArrayList<>();
        for (int i = 0; i < cities.size(); i++) {
            e.add(cities.get(i).get());
        }
        writePack("26", e);
    }

    // ------------------------------------------------------------------ /G GUI layers

    /**
     * Texts made for the layouts: text 57344 = "" (every label's text until the code sets one),
     * 57345 + n = "Btn n" (the caption of a button at element index n).
     */
    static final List<String> captions = new ArrayList<>(List.of(""));
    static final int CAPTION_CHUNK = 14;

    // sprites of the GUI bank (0) that the layouts use
    static final int GUI_PANEL = 0, GUI_BUTTON = 1, GUI_ICON = 2, GUI_BAR = 3;

    /**
     * ScreenManager.loadLayers: per slot, records of 5 shorts (type, unused, x, y, anchor), a count
     * n and n values (element values 6 .. 5+n). Elements sit on a grid so they do not overlap
     * (the buttons of a sized row or card inside its size), unless gui.txt places one ("place S I X Y").
     */
    static void guiPack() throws IOException {
        Map<Integer, Integer> scroll = new LinkedHashMap<>();
        Map<Integer, int[]> sizes = new LinkedHashMap<>();
        Map<Integer, String> slots = new LinkedHashMap<>();
        Map<Integer, int[]> places = new LinkedHashMap<>();
        Map<Integer, Integer> pages = new LinkedHashMap<>();
        List<Integer> hidden = new ArrayList<>();
        for (String l : lines("gui.txt")) {
            String[] p = l.split("\\s+");
            if (p[0].equals("hide")) {
                // Keys are slot × 1000 + index, so element indices must stay below 1000 to keep
                // slots apart.
                hidden.add(Integer.parseInt(p[1]) * 1000 + Integer.parseInt(p[2]));
            } else if (p[0].equals("place")) {
                places.put(Integer.parseInt(p[1]) * 1000 + Integer.parseInt(p[2]),
                        new int[] { Integer.parseInt(p[3]), Integer.parseInt(p[4]) });
            } else if (p[0].equals("page")) {
                pages.put(Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            } else if (p[0].equals("scroll")) {
                scroll.put(Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            } else if (p[0].equals("size")) {
                sizes.put(Integer.parseInt(p[1]), new int[] { Integer.parseInt(p[2]), Integer.parseInt(p[3]) });
                // A sized slot without a layout line of its own still gets one, named "Row", so it
                // still gets a header element.
                slots.putIfAbsent(Integer.parseInt(p[1]), p[1] + " Row:");
            } else if (p[0].equals("rows")) {
                // expand into a plain slot line: row r's items at r * stride + offset
                StringBuilder b = new StringBuilder(p[1] + " " + p[2]);
                int count = Integer.parseInt(p[3]), stride = Integer.parseInt(p[4]);
                for (int r = 0; r < count; r++) {
                    for (int k = 5; k < p.length; k++) {
                        int off = Integer.parseInt(p[k].replaceAll("[^0-9]", ""));
                        b.append(' ').append(r * stride + off).append(p[k].replaceAll("[0-9]", ""));
                    }
                }
                // A merge keeps the first line's name and appends only the items after ':' of
                // later lines.
                slots.merge(Integer.parseInt(p[1]), b.toString(), (a, c) -> a + " " + c.substring(c.indexOf(':') + 1));
            } else {
                slots.merge(Integer.parseInt(p[0]), l, (a, c) -> a + " " + c.substring(c.indexOf(':') + 1));
            }
        }
        List<byte[]> e = new ArrayList<>();
        // Slots run 0..168, and a slot without lines is an empty entry.
        for (int slot = 0; slot < 169; slot++) {
            String l = slots.get(slot);
            if (l == null) {
                e.add(new byte[0]);
                continue;
            }
            String name = l.substring(l.indexOf(' ') + 1, l.indexOf(':'));
            Map<Integer, Character> types = new LinkedHashMap<>();
            int max = -1;
            String items = l.substring(l.indexOf(':') + 1).trim();
            for (String item : items.isEmpty() ? new String[0] : items.split("\\s+")) {
                int i = Integer.parseInt(item.replaceAll("[^0-9]", ""));
                char t = item.replaceAll("[0-9]", "").charAt(0);
                if (t != '*' || !types.containsKey(i)) { // a typed item wins over "any"
                    types.put(i, t);
                }
                max = Math.max(max, i);
            }
            // A sized slot without a header gets an 'I' after its highest index. That 'I' is sized
            // to the slot and placed at 0,0.
            if (sizes.containsKey(slot) && !types.containsValue('I')) {
                types.put(++max, 'I');
            }
            Buf b = new Buf();
            int buttons = 0;
            // Indices without an item become plain elements (type 0), so record i is always
            // element i.
            for (int i = 0; i <= max; i++) {
                char t = types.containsKey(i) ? types.get(i) : '*';
                short[] v = element(t, name, i, scroll.containsKey(slot) ? scroll.get(slot) : 0);
                if (hidden.contains(slot * 1000 + i)) { // visible flag: button 11, sprite 10, label 13
                    // Element value k lives at v[k - 5].
                    v[(t == 'B' ? 11 : t == 'S' ? 10 : 13) - 5] = 0;
                }
                if (t == 'P' && pages.containsKey(slot)) { // paging mode 1 (value 14), entry height (value 10)
                    v[14 - 5] = 1;
                    v[10 - 5] = (short) (int) pages.get(slot);
                }
                if (t == 'I' && sizes.containsKey(slot)) {
                    v[1] = (short) sizes.get(slot)[0];
                    v[2] = (short) sizes.get(slot)[1];
                }
                // The default grid has 7 columns 170 apart and 8 rows 80 apart. i / 7 % 8 wraps
                // after 56 elements, so element 56 lands on element 0's spot. For i = 9: x = 380,
                // y = 140.
                int x = 40 + (i % 7) * 170;
                int y = 60 + (i / 7 % 8) * 80;
                if (t == 'I' && sizes.containsKey(slot)) {
                    x = 0; // a row or card: its header spans its W x H size from its origin
                    y = 0;
                } else if (t == 'B' && sizes.containsKey(slot)) {
                    // and its buttons lie inside that size, where taps reach them
                    int cols = Math.max(1, sizes.get(slot)[0] / 165), rows = Math.max(1, sizes.get(slot)[1] / 50);
                    x = buttons % cols * 165;
                    y = buttons / cols % rows * 50;
                    buttons++;
                }
                // A "place" line overrides both grids.
                if (places.containsKey(slot * 1000 + i)) {
                    x = places.get(slot * 1000 + i)[0];
                    y = places.get(slot * 1000 + i)[1];
                }
                // A record holds type, 0, x, y, anchor 0 and a count of 40, then values 6..45.
                b.s16(v[0]).s16(0).s16(x).s16(y).s16(0).s16(v.length - 1);
                for (int k = 1; k < v.length; k++) {
                    b.s16(v[k]);
                }
            }
            e.add(b.get());
        }
        writePack("G", e);
    }

    /** v[0] = element type, v[k] (k >= 1) = element value 5 + k. */
    static short[] element(char t, String screen, int index, int scrollLayer) {
        // v[1..40] hold values 6..45. set() accepts only k in 6..45, or it indexes outside the
        // array.
        short[] v = new short[1 + 40];
        java.util.function.BiConsumer<Integer, Integer> set = (k, val) -> v[k - 5] = (short) (int) val;
        switch (t) {
            case 'L': // text label: box, size %, palette, align, mode, text id, visible, font
                v[0] = 2;
                // CAPTION_CHUNK << 12 is 57344, the empty text.
                set.accept(6, 140); set.accept(7, 40); set.accept(8, 100); set.accept(12, CAPTION_CHUNK << 12);
                set.accept(13, 1);
                break;
            case 'B': // button: image, frames normal/hover/disabled/locked, caption, visible
                v[0] = 6;
                set.accept(6, GUI_BUTTON); set.accept(7, 0); set.accept(8, 0); set.accept(9, 1); set.accept(10, -1);
                set.accept(11, 1); set.accept(13, 2); set.accept(14, -1); set.accept(15, 3); set.accept(16, -1);
                set.accept(17, 1); set.accept(20, -1); set.accept(21, -1); set.accept(25, 2); set.accept(39, -1);
                set.accept(42, -1);
                // The list grows until it covers index + 1, so this button's caption id is 57345 +
                // index. Buttons with the same index in different slots share a caption.
                while (captions.size() <= index + 1) {
                    captions.add("Btn " + (captions.size() - 1));
                }
                set.accept(12, (CAPTION_CHUNK << 12) + index + 1);
                break;
            case 'S': // animated sprite: image, frame, anim, visible, alpha, no tween
                v[0] = 1;
                set.accept(6, GUI_ICON); set.accept(10, 1); set.accept(12, 255); set.accept(18, -1);
                break;
            case 'N': // blend sprite
                v[0] = 4;
                set.accept(6, GUI_ICON); set.accept(8, GUI_ICON); set.accept(17, 1);
                break;
            case 'G': // progress bar: image and frame at 8/9, range 0..100
                v[0] = 403;
                set.accept(6, 160); set.accept(7, 24); set.accept(8, GUI_BAR); set.accept(9, 0); set.accept(18, 100);
                break;
            case 'D': // slider: box, image at 8, range, value, visible
                v[0] = 406;
                set.accept(6, 160); set.accept(7, 24); set.accept(8, GUI_BAR); set.accept(18, 100); set.accept(19, 50);
                set.accept(22, 1);
                break;
            case 'P': // scroll pane: row template layer, view size, item size, rows
                v[0] = 8;
                set.accept(6, scrollLayer); set.accept(7, 600); set.accept(8, 400); set.accept(9, 600);
                set.accept(10, 100); set.accept(13, 1);
                break;
            case 'R': // scroll bar
                v[0] = 11;
                set.accept(6, 20); set.accept(7, 20); set.accept(8, GUI_BAR);
                break;
            case 'H': // hit box
                v[0] = 5;
                set.accept(6, 100); set.accept(7, 60);
                break;
            case 'I': // image / panel header: its size is the layer size
                v[0] = 12;
                set.accept(6, 600); set.accept(7, 400); set.accept(8, GUI_PANEL);
                break;
            case 'C': // clip rect
                v[0] = 7;
                set.accept(6, 200); set.accept(7, 200);
                break;
            case 'E': // emitter: preset row of balance table 11
                v[0] = 13;
                set.accept(6, 0); set.accept(8, 1);
                break;
            case 'A': // avatar: size, fallback image at 8/9
                v[0] = 405;
                set.accept(6, 64); set.accept(7, 64); set.accept(8, GUI_ICON);
                break;
            default: // plain element
                v[0] = 0;
                break;
        }
        return v;
    }

    // ------------------------------------------------------------------ sprite banks

    /**
     * Sprite banks as packs "S<bank>", entry i = sprite i (bank 2, the tileset, is pack "24").
     * Each sprite: frames of one solid rectangle (see block), one anim per frame.
     * bank: sprites, width, height, frames, grounded, base colour
     */
    static final int[][] BANKS = {
        { 0, 65, 0, 0, 128, 0, 0x546E7A },   // GUI: 0 panel, 1 button, 2 icon, 3 bar, 9 spinner; screens name ids up to 64
        { 1, 4, 320, 180, 8, 0, 0x283593 },  // splash
        { 3, 8, 128, 96, 128, 1, 0xC0504D },  // buildings
        { 4, 4, 64, 48, 128, 1, 0x9BBB59 },   // decorations
        { 5, 40, 32, 64, 128, 1, 0x4BACC6 },  // pedestrians / characters
        { 6, 4, 128, 64, 128, 0, 0x8064A2 },  // iso tiles
        { 7, 4, 96, 96, 128, 1, 0x4F6228 },   // background decorations
        { 8, 16, 32, 32, 128, 0, 0xF79646 },  // effects
        { 9, 4, 256, 128, 128, 1, 0x7F7F7F }, // expansions
    };

    static void spritePacks() throws IOException {
        for (int[] bank : BANKS) {
            List<byte[]> e = new ArrayList<>();
            for (int i = 0; i < bank[1]; i++) {
                int colour = hue(bank[6], i);
                Sprite s;
                if (bank[0] == 0) {
                    switch (i) {
                        // The GUI bank ignores the table's size and frame count for these sprites
                        // and for the 48 x 48 default.
                        case GUI_PANEL: s = block(0x37474F, 600, 400, 4, false); break;
                        case GUI_BUTTON: s = block(0x1565C0, 160, 48, 1000, false); break; // frames 917/918: loading bar
                        case GUI_ICON: s = block(0xFF8F00, 48, 48, 1000, false); break; // screens set frames up to 903
                        case GUI_BAR: s = block(0xFFC107, 160, 24, 128, false); break;
                        default: s = block(colour, 48, 48, 128, false); break;
                    }
                } else {
                    s = block(colour, bank[2], bank[3], bank[4], bank[5] == 1);
                }
                e.add(s.bytes());
            }
            writePack("S" + bank[0], e);
        }
    }

    /** The base colour turned around the colour wheel a little per sprite, so neighbours differ. */
    static int hue(int rgb, int i) {
        float[] hsb = Color.RGBtoHSB(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, null);
        // The hue turns i × 0.07 of a turn and wraps at 1, so sprite 15 sits 0.05 past the base.
        // Alpha is dropped here and shade() makes it opaque.
        return Color.HSBtoRGB((hsb[0] + i * 0.07f) % 1f, hsb[1], hsb[2]) & 0xFFFFFF;
    }

    // ------------------------------------------------------------------ text packs

    /**
     * Packs "T_<LANG>" (GLLib.loadTextPack / StringTable): entry c holds the texts of chunk c
     * (id = c << 12 | index): int count, then per text u16 byte length and UTF-8 bytes.
     */
    static void textPacks() throws IOException {
        Map<Integer, String> texts = new LinkedHashMap<>();
        for (String l : lines("texts_EN.txt")) {
            int sp = l.indexOf(' ');
            texts.put(Integer.parseInt(l.substring(0, sp)), l.substring(sp + 1));
        }
        for (int i = 0; i < captions.size(); i++) {
            // Captions are put after texts_EN, so they replace texts with the same ids.
            texts.put((CAPTION_CHUNK << 12) + i, captions.get(i));
        }
        List<byte[]> e = new ArrayList<>();
        for (int chunk = 0; chunk < 16; chunk++) {
            int count = 0;
            for (int id : texts.keySet()) {
                // Texts in chunks above 15 are never written. count is the highest index + 1, and
                // gaps are filled with "Text id".
                if (id >> 12 == chunk) {
                    count = Math.max(count, (id & 4095) + 1);
                }
            }
            Buf b = new Buf().s32(count);
            for (int i = 0; i < count; i++) {
                int id = chunk << 12 | i;
                String t = texts.containsKey(id) ? texts.get(id) : "Text " + id;
                byte[] u = t.getBytes(StandardCharsets.UTF_8);
                // The length is 16 bits, so each text must stay under 65536 UTF-8 bytes.
                b.s16(u.length).bytes(u);
            }
            e.add(b.get());
        }
        writePack("T_EN", e);
        // A second language, the same placeholder texts, so the options' language change has one to pick.
        writePack("T_FR", e);
    }

    // ------------------------------------------------------------------ /41 JSON resources

    /** Log2.loadJsonResource reads entry 1: zlib-deflated JSON (the bundles of BundlesManager). */
    static void jsonPack() throws IOException {
        String bundles = "{\"bundles\":[]}";
        List<byte[]> e = new ArrayList<>();
        e.add(deflate("{}"));
        e.add(deflate(bundles));
        writePack("41", e);
    }

    static byte[] deflate(String s) {
        // The default Deflater writes the zlib header and trailer. The loop runs until finished
        // because the output may exceed one 4096-byte buffer.
        Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
        d.setInput(s.getBytes(StandardCharsets.UTF_8));
        d.finish();
        byte[] buf = new byte[4096];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (!d.finished()) {
            out.write(buf, 0, d.deflate(buf));
        }
        d.end();
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ app properties

    static void appProperties() throws IOException {
        // lines() drops comments, blank lines and outer spaces, so the file gets the trimmed lines
        // joined by "\n" and one final newline.
        writeText(OUT + "MANIFEST.MF", String.join("\n", lines("MANIFEST.MF.txt")) + "\n");
    }

    // ------------------------------------------------------------------ licence wrapper files

    /**
     * The wrapper's configs, content.bin and texts come from WrapperAssets.java
     * beside this file (run after this one). Here: the popup font, which InterfaceConfigManager
     * loads as gl_wp_fonts/gl_wp_roboto.ttf when the config names none: a copy of a font the
     * machine has, under that name.
     */
    static void wrapperFiles() throws Exception {
        write(OUT + "gl_wp_fonts/gl_wp_roboto.ttf", Files.readAllBytes(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath()));
    }

    // ------------------------------------------------------------------ sounds

    static final int SOUNDS = 128;

    /**
     * Analytics / SoundManager.initialize("/snd", "/sndn"): pack "snd" entry 0 = byte[][] of the
     * sound properties (readArray type 0x80: int count, then int length + bytes per row; row id =
     * priority, repeat flag, 1 SoundPool effect / 0 MediaPlayer music, random pitch), entry id
     * (1..127) = the file of sound id (loadSoundFile); pack "sndn" entry 0 = the names as a text
     * chunk ("SFX..." = effect). Placeholder sounds: the same silent WAV for every id.
     */
    static void soundPacks() throws IOException {
        Buf table = new Buf().u8(0x80).s32(SOUNDS);
        Buf names = new Buf().s32(SOUNDS);
        List<byte[]> e = new ArrayList<>();
        // Entry 0 is held by null until the table is complete; e.set fills it. Entries 1..127 are
        // the files of ids 1..127. Id 0 has a row and a name but no file.
        e.add(null);
        for (int id = 0; id < SOUNDS; id++) {
            boolean music = id >= 12 && id <= 21;
            // Each row is an int length 4 and then four bytes in the order given above. Music has
            // priority 1, no repeat, MediaPlayer and no pitch. Effects have priority 5, repeat 1,
            // SoundPool and no pitch.
            table.s32(4).bytes(music ? new byte[] { 1, 0, 0, 0 } : new byte[] { 5, 1, 1, 0 });
            if (id > 0) {
                e.add(silence(80));
            }
            byte[] n = ((music ? "MUSIC_" : "SFX_") + id).getBytes(StandardCharsets.US_ASCII);
            // The names chunk uses the text pack layout: int count, then a 16-bit length and the
            // bytes.
            names.s16(n.length).bytes(n);
        }
        e.set(0, table.get());
        writePack("snd", e);
        e = new ArrayList<>();
        e.add(names.get());
        writePack("sndn", e);
    }

    /** A WAV file (PCM 8 kHz, 8 bit, mono) of that many silent samples. */
    static byte[] silence(int samples) {
        Buf b = new Buf();
        // The RIFF size counts everything after its own field: "WAVE" 4 + fmt chunk 24 + data
        // header 8 + samples. 80 samples give 116, a file of 124 bytes.
        b.bytes("RIFF".getBytes(StandardCharsets.US_ASCII)).s32(36 + samples).bytes("WAVE".getBytes(StandardCharsets.US_ASCII));
        // Byte rate 8000 = 8000 Hz × 1 channel × 1 byte, and block align is 1.
        b.bytes("fmt ".getBytes(StandardCharsets.US_ASCII)).s32(16).s16(1).s16(1).s32(8000).s32(8000).s16(1).s16(8);
        b.bytes("data".getBytes(StandardCharsets.US_ASCII)).s32(samples);
        for (int i = 0; i < samples; i++) {
            // 8-bit PCM is unsigned, so 128 is the zero level.
            b.u8(128);
        }
        return b.get();
    }

    // ------------------------------------------------------------------ Q quests

    /**
     * CatalogHolder.readQuest: pack "Q", entry 0 = short quest count, then per quest the header
     * shorts, goals, requirements, stages (each with its objectives) and rewards, each list
     * written as a count followed by (type, n, n params) items. Source: quests.txt.
     */
    static void questPack() throws IOException {
        List<List<String[]>> quests = new ArrayList<>();
        for (String l : lines("quests.txt")) {
            String[] p = l.split("\\s+");
            if (p[0].equals("quest")) {
                quests.add(new ArrayList<>());
            }
            // quests.txt must start with a "quest" line; a line before it makes quests.get(-1)
            // throw. Every number after "quest" becomes a header short.
            quests.get(quests.size() - 1).add(p);
        }
        Buf b = new Buf().s16(quests.size());
        for (List<String[]> q : quests) {
            for (int k = 1; k < q.get(0).length; k++) {
                b.s16(Integer.parseInt(q.get(0)[k]));
            }
            // items() gathers lines of one kind from anywhere in the quest, so their position does
            // not matter.
            items(b, q, "goal");
            items(b, q, "requirement");
            int stages = 0;
            for (String[] p : q) {
                if (p[0].equals("stage")) {
                    stages++;
                }
            }
            b.s16(stages);
            for (int i = 0; i < q.size(); i++) {
                String[] p = q.get(i);
                if (!p[0].equals("stage")) {
                    continue;
                }
                int objectives = 0;
                // Only objective lines directly after a stage belong to it. An objective after any
                // other line is counted by no stage.
                for (int j = i + 1; j < q.size() && q.get(j)[0].equals("objective"); j++) {
                    objectives++;
                }
                // A stage line needs at least five numbers; any extra are ignored.
                for (int k = 1; k <= 5; k++) {
                    b.s16(Integer.parseInt(p[k]));
                }
                b.s16(objectives);
                for (int j = i + 1; j <= i + objectives; j++) {
                    String[] o = q.get(j);
                    b.s16(Integer.parseInt(o[1])).s16(Integer.parseInt(o[2])).s16(o.length - 3);
                    for (int k = 3; k < o.length; k++) {
                        b.s16(Integer.parseInt(o[k]));
                    }
                }
            }
            items(b, q, "reward");
        }
        List<byte[]> e = new ArrayList<>();
        e.add(b.get());
        writePack("Q", e);
    }

    /** Writes the count of the quest's lines of one kind, then each as type, n, n params. */
    static void items(Buf b, List<String[]> q, String kind) {
        int count = 0;
        for (String[] p : q) {
            if (p[0].equals(kind)) {
                count++;
            }
        }
        b.s16(count);
        for (String[] p : q) {
            if (p[0].equals(kind)) {
                b.s16(Integer.parseInt(p[1])).s16(p.length - 2);
                for (int k = 2; k < p.length; k++) {
                    b.s16(Integer.parseInt(p[k]));
                }
            }
        }
    }
}
