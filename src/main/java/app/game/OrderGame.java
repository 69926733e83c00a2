/*
 * Runs one background HTTP POST against a remote order service, reads the "status=" value from the
 * reply, and turns it into screen state that drawScreen later renders. The constructor starts a
 * thread whose run method waits briefly, sends the request, then writes the shared static fields
 * statusCode, subscribed, screenState, saved and responded. drawScreen, called with a Graphics
 * from the painting code, stores it in the static graphics field before drawFrame uses it, so
 * drawFrame relies on drawScreen having run first. Only status 1300 reaches saveBuyState, which
 * writes the saved flag into the "buyGame" record store.
 */
package app.game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import unnamed.XConnection;

public final class OrderGame implements Runnable {
    private static String[] introLines;
    private static String[] helpLines;
    private static String[] menuLines;
    /**
     * True when the reply confirmed the order (1300) and false on 1301; in state 3 it picks which
     * set of lines drawScreen draws.
     */
    private static boolean subscribed;
    /**
     * Inset in pixels of the frame border from each screen edge, and the y of the first text row;
     * with 10 the first line's top sits at y=10.
     */
    private static int margin;
    /**
     * Fixed drawing size that drawFrame clears and borders; it is set here and not read from the
     * device.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static String[] noticeLines;
    private static String[] promptLines;
    private static boolean saved;
    /**
     * Text of the reply's status value; stays "" until a reply with a positive length is parsed.
     */
    private static String statusCode;
    /**
     * Screen shown by drawScreen: 0 draws nothing, 1 an activation prompt, 2 plain text, 3 the
     * order result with a continue prompt, 4 a notice or error; run sets only 3 and 4.
     */
    private static int screenState;
    private static byte layoutMode;
    /**
     * Set to true only for 1300 and 1301, the two codes that give an order result rather than a
     * notice.
     */
    private static boolean responded;
    private static String titleText;
    private static String subtitleText;
    private static String footerText;
    private static int sizeSmall;
    private static int sizeMedium;
    private static int sizeLarge;
    private static int counter;
    private static Graphics graphics;

    static {
        introLines = null;
        helpLines = null;
        menuLines = null;
        subscribed = true;
        margin = 10;
        screenWidth = 240;
        screenHeight = 320;
        noticeLines = null;
        promptLines = null;
        saved = false;
        statusCode = "";
        screenState = 0;
        layoutMode = 2;
        responded = false;
        titleText = null;
        subtitleText = null;
        footerText = null;
        sizeSmall = 2;
        sizeMedium = 4;
        sizeLarge = 8;
        counter = 0;
    }

    /**
     * Each instance starts its own worker thread, so every construction sends one more request to
     * the service.
     */
    private OrderGame() {
        Thread thread;
        (thread = new Thread(this)).start();
    }

    /**
     * Integer.valueOf is unboxed to int, so a non-numeric code such as "" throws
     * NumberFormatException; inside run that lands in the catch block, which shows screen 4.
     */
    private static int parseStatus(final String s) {
        Integer n;
        return n = Integer.valueOf(s);
    }

    public final void run() {
        try {
            // Waits 100 ms before any network work; an interrupt only prints its trace and the
            // request still goes ahead.
            Thread.sleep(100L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        InputStream inputStream = null;
        String url = "http://gmp.i139.cn/bizcontrol/OrderSingleGame?sender=202&cpId=YOUR_CP_ID&cpServiceId=YOUR_SERVICE_ID&channelId=1000";
        String onlineHost = null;
        // Send the request through the WAP gateway and pass the real host in X-Online-Host
        int index;
        if ((index = url.indexOf("//")) != -1) {
            index += 2;
            int slash;
            if ((slash = url.indexOf('/', index)) != -1) {
                onlineHost = url.substring(index, slash);
                url = new StringBuffer().append("http://10.0.0.172:80").append(url.substring(slash)).toString();
            } else {
                // With no path after the host, the whole rest of the string is taken as the host
                // and the request goes to the gateway root.
                onlineHost = url.substring(index);
                url = "http://10.0.0.172:80";
            }
        }

        HttpConnection httpConnection = null;
        try {
            // Mode 1 is Connector.READ and true asks for timeout exceptions, so a stalled
            // connection surfaces as an exception caught below rather than hanging the thread.
            final boolean timeouts = true;
            final int mode = 1;
            final String requestUrl = url;
            final XConnection xConnection = new XConnection();
            Object opened;
            // A URL starting with "sms" uses the XConnection object instead of Connector; either
            // way the result is cast to HttpConnection, and a cast failure goes to the catch
            // block.
            if (requestUrl.startsWith("sms")) {
                opened = xConnection;
            } else {
                opened = Connector.open(requestUrl, mode, timeouts);
            }
            httpConnection = (HttpConnection) opened;

            if (onlineHost != null) {
                httpConnection.setRequestProperty("X-Online-Host", onlineHost);
            }

            // The headers must be set before getResponseCode, which sends the request; setting
            // them afterwards throws an IOException from the HTTP connection.
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("accept", "application/vnd.oma.dd+xml, */*");
            httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            httpConnection.setRequestProperty("Content-Length", "0");
            httpConnection.setRequestProperty("Content-Language", "en-US");
            // The stream is opened only for HTTP 200; on any other code inputStream stays null.
            if (httpConnection.getResponseCode() == 200) {
                inputStream = ((InputConnection) httpConnection).openInputStream();
            }

            // getLength returns -1 when the reply has no known length, in which case parsing is
            // skipped and statusCode keeps its previous value.
            final int length = (int) ((ContentConnection) httpConnection).getLength();
            if (length > 0) {
                int offset = 0;
                final byte[] buffer = new byte[length];
                int read = 0;
                // read may return fewer bytes than asked, so the loop keeps reading until offset
                // reaches length or the stream reports its end with -1.
                while (offset != length && read != -1) {
                    read = inputStream.read(buffer, offset, length - offset);
                    offset += read;
                }
                final String response = new String(buffer);
                // The hRet value is cut to its line but not used
                final String hRet = response.substring(response.indexOf("hRet=") + 5);
                hRet.substring(0, hRet.indexOf("\r"));
                // The status value is the text after "status=" up to the next carriage return:
                // "status=1300\r\n" gives "1300". With no '\r' after it, substring throws and the
                // catch block shows screen 4.
                final String status = response.substring(response.indexOf("status=") + 7);
                statusCode = status.substring(0, status.indexOf("\r"));
            }

            // 1300 is the only code that stores the saved flag, and it must be set true before
            // saveBuyState reads it.
            if (statusCode.equals("1300")) {
                subscribed = true;
                screenState = 3;
                saved = true;
                saveBuyState();
                responded = true;
            } else if (statusCode.equals("1301")) {
                subscribed = false;
                screenState = 3;
                saved = true;
                responded = true;
            } else if (statusCode.equals("1316")) {
                ((Object[]) null)[((Object[]) null).length - 3] = "请确认您已经";
                ((Object[]) null)[((Object[]) null).length - 2] = "定购了包月套餐";
                ((Object[]) null)[((Object[]) null).length - 1] = "状态码：1316";
                screenState = 4;
            } else if (statusCode.equals("115")) {
                ((Object[]) null)[((Object[]) null).length - 3] = "您还没有订购本";
                ((Object[]) null)[((Object[]) null).length - 2] = "业务，请先订购";
                ((Object[]) null)[((Object[]) null).length - 1] = "状态码：115";
                screenState = 4;
            } else if (statusCode.equals("118")) {
                ((Object[]) null)[((Object[]) null).length - 3] = "您已经订购本";
                ((Object[]) null)[((Object[]) null).length - 2] = "业务";
                ((Object[]) null)[((Object[]) null).length - 1] = "状态码：118";
                screenState = 4;
            } else if (statusCode.equals("139")) {
                ((Object[]) null)[((Object[]) null).length - 3] = "您的手机号码无";
                ((Object[]) null)[((Object[]) null).length - 2] = "法使用本业务";
                ((Object[]) null)[((Object[]) null).length - 1] = "状态码：139";
                screenState = 4;
            } else if (statusCode.equals("140")) {
                ((Object[]) null)[((Object[]) null).length - 3] = "您没有点播本";
                ((Object[]) null)[((Object[]) null).length - 2] = "业务";
                ((Object[]) null)[((Object[]) null).length - 1] = "状态码：140";
                screenState = 4;
            } else if (statusCode.equals("141")) {
                ((Object[]) null)[((Object[]) null).length - 3] = "您的手机号码无";
                ((Object[]) null)[((Object[]) null).length - 2] = "法使用本业务";
                ((Object[]) null)[((Object[]) null).length - 1] = "状态码：141";
                screenState = 4;
            } else if (statusCode.equals("1832")) {
                ((Object[]) null)[((Object[]) null).length - 3] = "此业务未上线，";
                ((Object[]) null)[((Object[]) null).length - 2] = "敬请期待";
                ((Object[]) null)[((Object[]) null).length - 1] = "状态码：1832";
                screenState = 4;
            } else if (statusCode.equals("1836")) {
                ((Object[]) null)[((Object[]) null).length - 3] = "此业务待测试";
                ((Object[]) null)[((Object[]) null).length - 2] = "状态码：1836";
                ((Object[]) null)[((Object[]) null).length - 1] = "";
                screenState = 4;
            } else if (statusCode.equals("1874")) {
                ((Object[]) null)[((Object[]) null).length - 3] = "您的手机号码无";
                ((Object[]) null)[((Object[]) null).length - 2] = "法使用本业务";
                ((Object[]) null)[((Object[]) null).length - 1] = "状态码：1874";
                screenState = 4;
            } else if (statusCode.equals("1875")) {
                ((Object[]) null)[((Object[]) null).length - 3] = "无法获取您的手";
                ((Object[]) null)[((Object[]) null).length - 2] = "机号请稍候再试";
                ((Object[]) null)[((Object[]) null).length - 1] = "状态码：1875";
                screenState = 4;
            } else if (statusCode.equals("1877")) {
                ((Object[]) null)[((Object[]) null).length - 3] = "请使用手机访问";
                ((Object[]) null)[((Object[]) null).length - 2] = "状态码：1877";
                ((Object[]) null)[((Object[]) null).length - 1] = "";
                screenState = 4;
            } else if (parseStatus(statusCode) >= 9000) {
                ((Object[]) null)[((Object[]) null).length - 3] = "系统繁忙,";
                ((Object[]) null)[((Object[]) null).length - 2] = "请您稍后再试";
                ((Object[]) null)[((Object[]) null).length - 1] = new StringBuffer().append("状态码：").append(parseStatus(statusCode)).toString();
                screenState = 4;
            } else {
                ((Object[]) null)[((Object[]) null).length - 4] = new StringBuffer().append("错误号:").append(statusCode).toString();
                screenState = 4;
            }

            // On the success path the stream is closed before the connection that produced it.
            if (inputStream != null) {
                inputStream.close();
            }

            if (httpConnection != null) {
                httpConnection.close();
            }
        } catch (Exception ex) {
            // Any failure from opening, sending, reading or parsing ends here with screen 4 and a
            // message about the phone's network setup.
            screenState = 4;
            ((Object[]) null)[((Object[]) null).length - 3] = "请确认您已经";
            ((Object[]) null)[((Object[]) null).length - 2] = "正确地配置了";
            ((Object[]) null)[((Object[]) null).length - 1] = "手机的上网方式";
            // Each close has its own try so a failure closing the stream does not stop the
            // connection from being closed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex3) {
                    ex3.printStackTrace();
                }
            }
            if (httpConnection != null) {
                try {
                    httpConnection.close();
                } catch (IOException ex4) {
                    ex4.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the saved flag as one byte into record 1 of the "buyGame" store, 1 for true and 0 for
     * false.
     */
    private static void saveBuyState() {
        final byte[] array = new byte[2];
        try {
            // false means the store is not created, so it must already exist with a record 1;
            // otherwise the exception is printed and nothing is stored.
            final RecordStore openRecordStore = RecordStore.openRecordStore("buyGame", false);
            array[0] = (saved ? ((byte) 1) : ((byte) 0));
            // Only the first byte of the two-byte array is written, since the length passed is 1.
            openRecordStore.setRecord(1, array, 0, 1);
            openRecordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // layoutMode picks the line spacing: 1 = 30px, 2 = 20px, 3 = 16px
    public static void drawScreen(final Graphics graphics) {
        // Kept in a static field because drawFrame draws through it instead of taking a parameter.
        OrderGame.graphics = graphics;
        if (layoutMode == 1) {
            // Font.getFont(0, 0, 8) is FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL; the same font is used
            // in every layout mode.
            OrderGame.graphics.setFont(Font.getFont(0, 0, 8));
            switch (screenState) {
                case 0: {
                    break;
                }
                case 1: {
                    drawFrame();
                    // 16777215 is 0xFFFFFF (white), 16776960 is 0xFFFF00 (yellow) and 10066329 is
                    // 0x999999 (grey).
                    OrderGame.graphics.setColor(16777215);
                    for (int i = 0; i < ((Object[]) null).length; ++i) {
                        // Anchor 17 is TOP|HCENTER, so each string's top centre sits at the given
                        // point; row i starts at margin + i*30, e.g. rows at 10, 40, 70.
                        OrderGame.graphics.drawString((String) null, 0, OrderGame.margin + i * 30, 17);
                    }
                    OrderGame.graphics.setColor(16776960);
                    // The prompt skips one blank row after the last text line: with 3 lines it
                    // sits at 10 + 4*30 = 130 and the exit hint at 10 + 5*30 = 160.
                    OrderGame.graphics.drawString("请按确认键激活", 0, OrderGame.margin + (((Object[]) null).length + 1) * 30, 17);
                    OrderGame.graphics.setColor(10066329);
                    OrderGame.graphics.drawString("右软键退出游戏", 0, OrderGame.margin + (((Object[]) null).length + 2) * 30, 17);
                    break;
                }
                case 2: {
                    drawFrame();
                    OrderGame.graphics.setColor(16777215);
                    for (int j = 0; j < ((Object[]) null).length; ++j) {
                        OrderGame.graphics.drawString((String) null, 0, OrderGame.margin + j * 30, 17);
                    }
                    break;
                }
                case 3: {
                    drawFrame();
                    OrderGame.graphics.setColor(16777215);
                    if (OrderGame.subscribed) {
                        for (int k = 0; k < ((Object[]) null).length; ++k) {
                            OrderGame.graphics.drawString((String) null, 0, OrderGame.margin + k * 30, 17);
                        }
                    } else {
                        for (int l = 0; l < ((Object[]) null).length; ++l) {
                            OrderGame.graphics.drawString((String) null, 0, OrderGame.margin + l * 30, 17);
                        }
                    }
                    OrderGame.graphics.setColor(16776960);
                    // margin + 150 + 60 puts the continue prompt at y=220, row 7 at 30 px spacing.
                    OrderGame.graphics.drawString("请按确认键继续", 0, OrderGame.margin + 150 + 60, 17);
                    break;
                }
                case 4: {
                    drawFrame();
                    OrderGame.graphics.setColor(16777215);
                    for (int n = 0; n < ((Object[]) null).length; ++n) {
                        OrderGame.graphics.drawString((String) null, 0, OrderGame.margin + n * 30, 17);
                    }
                    break;
                }
            }
        } else if (layoutMode == 2) {
            OrderGame.graphics.setFont(Font.getFont(0, 0, 8));
            switch (screenState) {
                case 0: {
                    break;
                }
                case 1: {
                    drawFrame();
                    OrderGame.graphics.setColor(16777215);
                    for (int i = 0; i < ((Object[]) null).length; ++i) {
                        OrderGame.graphics.drawString((String) null, 0, OrderGame.margin + i * 20, 17);
                    }
                    OrderGame.graphics.setColor(16776960);
                    // Same pattern at 20 px: with 3 lines the text rows are at 10, 30, 50, the
                    // prompt at 90 and the exit hint at 110.
                    OrderGame.graphics.drawString("请按确认键激活", 0, OrderGame.margin + (((Object[]) null).length + 1) * 20, 17);
                    OrderGame.graphics.setColor(10066329);
                    OrderGame.graphics.drawString("右软键退出游戏", 0, OrderGame.margin + (((Object[]) null).length + 2) * 20, 17);
                    break;
                }
                case 2: {
                    drawFrame();
                    OrderGame.graphics.setColor(16777215);
                    for (int j = 0; j < ((Object[]) null).length; ++j) {
                        OrderGame.graphics.drawString((String) null, 0, OrderGame.margin + j * 20, 17);
                    }
                    break;
                }
                case 3: {
                    drawFrame();
                    OrderGame.graphics.setColor(16777215);
                    if (OrderGame.subscribed) {
                        for (int k = 0; k < ((Object[]) null).length; ++k) {
                            OrderGame.graphics.drawString((String) null, 0, OrderGame.margin + k * 20, 17);
                        }
                    } else {
                        for (int l = 0; l < ((Object[]) null).length; ++l) {
                            OrderGame.graphics.drawString((String) null, 0, OrderGame.margin + l * 20, 17);
                        }
                    }
                    OrderGame.graphics.setColor(16776960);
                    // margin + 100 + 40 puts the prompt at y=150, row 7 at 20 px spacing.
                    OrderGame.graphics.drawString("请按确认键继续", 0, OrderGame.margin + 100 + 40, 17);
                    break;
                }
                case 4: {
                    drawFrame();
                    OrderGame.graphics.setColor(16777215);
                    for (int n = 0; n < ((Object[]) null).length; ++n) {
                        OrderGame.graphics.drawString((String) null, 0, OrderGame.margin + n * 20, 17);
                    }
                    break;
                }
            }
        } else if (layoutMode == 3) {
            OrderGame.graphics.setFont(Font.getFont(0, 0, 8));
            switch (screenState) {
                case 0: {
                    break;
                }
                case 1: {
                    drawFrame();
                    OrderGame.graphics.setColor(16777215);
                    for (int i = 0; i < ((Object[]) null).length; ++i) {
                        // i << 4 is i*16; these rows are the densest of the three layouts.
                        OrderGame.graphics.drawString((String) null, 0, OrderGame.margin + (i << 4), 17);
                    }
                    OrderGame.graphics.setColor(16776960);
                    // Here the prompt follows the last line with no blank row: with 3 lines the
                    // text is at 10, 26, 42, the prompt at 10 + 48 = 58, and (3+1) << 4 puts the
                    // exit hint at 74, because + binds tighter than <<.
                    OrderGame.graphics.drawString("请按确认键激活", 0, OrderGame.margin + (((Object[]) null).length << 4), 17);
                    OrderGame.graphics.setColor(10066329);
                    OrderGame.graphics.drawString("右软键退出游戏", 0, OrderGame.margin + (((Object[]) null).length + 1 << 4), 17);
                    break;
                }
                case 2: {
                    drawFrame();
                    OrderGame.graphics.setColor(16777215);
                    for (int j = 0; j < ((Object[]) null).length; ++j) {
                        OrderGame.graphics.drawString((String) null, 0, OrderGame.margin + (j << 4), 17);
                    }
                    break;
                }
                case 3: {
                    drawFrame();
                    OrderGame.graphics.setColor(16777215);
                    if (OrderGame.subscribed) {
                        for (int k = 0; k < ((Object[]) null).length; ++k) {
                            // The subscribed lines start one 16 px row lower, at margin + 16, with
                            // the prompt at y=90.
                            OrderGame.graphics.drawString((String) null, 0, OrderGame.margin + (k << 4) + 16, 17);
                        }
                        OrderGame.graphics.setColor(16776960);
                        OrderGame.graphics.drawString("请按确认键继续", 0, OrderGame.margin + 80, 17);
                    } else {
                        for (int l = 0; l < ((Object[]) null).length; ++l) {
                            OrderGame.graphics.drawString((String) null, 0, OrderGame.margin + (l << 4), 17);
                        }
                        OrderGame.graphics.setColor(16776960);
                        // The unsubscribed lines start at the margin and their prompt is one row
                        // lower than the subscribed one, at y=106.
                        OrderGame.graphics.drawString("请按确认键继续", 0, OrderGame.margin + 80 + 16, 17);
                    }
                    break;
                }
                case 4: {
                    drawFrame();
                    OrderGame.graphics.setColor(16777215);
                    for (int n = 0; n < ((Object[]) null).length; ++n) {
                        OrderGame.graphics.drawString((String) null, 0, OrderGame.margin + (n << 4), 17);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Draws the background, border and soft-key labels shared by every non-empty screen;
     * drawScreen calls it first so the text lands on a cleared screen.
     */
    private static void drawFrame() {
        graphics.setColor(0);
        // Clears the whole 240x320 area; the second fill below uses the same black, so only the
        // white border marks the inner area.
        graphics.fillRect(0, 0, OrderGame.screenWidth, OrderGame.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(OrderGame.margin, OrderGame.margin, OrderGame.screenWidth - (OrderGame.margin << 1), OrderGame.screenHeight - (OrderGame.margin << 1));
        graphics.setColor(16777215);
        // drawRect covers width+1 pixels, hence the -1: 240 - 20 - 1 = 219 gives a border from
        // x=10 to x=229 that mirrors the margin on both sides.
        graphics.drawRect(margin, margin, OrderGame.screenWidth - (OrderGame.margin << 1) - 1, OrderGame.screenHeight - (OrderGame.margin << 1) - 1);
        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, placing labels 1 px inside the bottom
        // corners; states 0 and 1 get both labels, 3 only the left and 4 only the right.
        if (screenState == 1 || screenState == 0) {
            graphics.drawString((String) null, margin + 1, OrderGame.screenHeight - OrderGame.margin - 1, 36);
            graphics.drawString((String) null, OrderGame.screenWidth - OrderGame.margin - 1, OrderGame.screenHeight - OrderGame.margin - 1, 40);
        } else if (screenState == 3) {
            graphics.drawString((String) null, margin + 1, OrderGame.screenHeight - OrderGame.margin - 1, 36);
        } else if (screenState == 4) {
            graphics.drawString((String) null, OrderGame.screenWidth - OrderGame.margin - 1, OrderGame.screenHeight - OrderGame.margin - 1, 40);
        }
    }
}
