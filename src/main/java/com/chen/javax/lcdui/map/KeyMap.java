/*
 * A full-screen canvas that draws a translucent keypad image over the subclass's content and turns
 * touches on that image into key events. Subclasses draw in PAINT, which paint routes through a
 * back buffer when the image loaded. Pointer events go through mapKey, which shifts screen
 * coordinates into the image's frame and looks up keyCodes, forwarding hits to KeyPressed or
 * KeyReleased.
 */
package com.chen.javax.lcdui.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import teldetec.microedition.lcdui.Canvas;

/**
 * 模拟键盘类
 **/
public class KeyMap extends Canvas {

    private static Image backBuffer;

    private static Image keysImage;

    /**
     * Indexed [column][row] by mapKey. Columns 0 to 2 have four rows and columns 3 to 7 have
     * three, matching the row indexes each branch of mapKey can produce.
     */
    private static int[][] keyCodes = {
            {
                    KEY_NUM1, KEY_NUM4, KEY_NUM7, KEY_STAR
            },
            {
                    KEY_NUM2, KEY_NUM5, KEY_NUM8, KEY_NUM0
            },
            {
                    KEY_NUM3, KEY_NUM6, KEY_NUM9, KEY_POUND
            },
            {
                    -6, -1, 0
            },
            {
                    -3, -3, -3
            },
            {
                    -1, -5, -2
            },
            {
                    -4, -4, -4
            },
            {
                    -7, -10, -8
            }
    };

    private static int keysImageWidth;

    private static int keysImageHeight;

    static {
        // Any failure leaves keysImage null, and paint then draws straight to the screen without
        // the overlay.
        try {
            Image image = Image.createImage("/com/chen/javax/lcdui/map/key.png");
            if (image != null) {
                int w = image.getWidth(), h = image.getHeight();
                int[] rgbData = new int[w * h];
                image.getRGB(rgbData, 0, w, 0, 0, w, h);
                for (int i = rgbData.length - 1; i >= 0; i--) {
                    // Keeps the colour and the low six bits of alpha, so every pixel's alpha is at
                    // most 0x3f and the pad lets the content show through.
                    rgbData[i] &= 0x3fffffff;
                }
                keysImage = Image
                        .createRGBImage(rgbData, w, h, true);
                keysImageWidth = w;
                keysImageHeight = h;
                System.gc();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 构造方法
     **/
    public KeyMap() {
        super.setFullScreenMode(true);
    }

    /**
     * 当重绘时(防闪烁)
     **/
    protected void paint(final Graphics g) {
        if (keysImage != null) {
            final int width = super.getWidth(), height = super.getHeight();
            // The buffer is rebuilt only when the height changes, and it is shared by all
            // instances.
            if (backBuffer == null || backBuffer.getHeight() != height) {
                backBuffer = Image.createImage(width, height);
            }
            PAINT(backBuffer.getGraphics());
            g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(keysImage, width >> 1, height >> 1,
                    Graphics.VCENTER | Graphics.HCENTER);
        } else {
            PAINT(g);
        }
    }

    protected void pointerPressed(final int x, final int y) {
        final int keyCode = mapKey(x, y, super.getWidth(), super.getHeight());
        // 9999 is what mapKey returns for a touch outside every key.
        if (keyCode != 9999) {
            KeyPressed(keyCode);
        }
    }

    protected void pointerReleased(final int x, final int y) {
        final int keyCode = mapKey(x, y, super.getWidth(), super.getHeight());
        if (keyCode != 9999) {
            KeyReleased(keyCode);
        }
    }

    /**
     * 当重绘时
     *
     * @param g Graphics
     **/
    protected void PAINT(final Graphics g) {
    }

    private static int mapKey(final int x, final int y, final int width,
            final int height) {
        // With the screen the same size as the image, a touch at (50, 110) gives _x = 88 and _y =
        // 532. That lands in x_i 0 and y_i 0, so the result is keyCodes[0][0].
        int _x = 38 - (width - keysImageWidth) / 2 + x, _y = 422
                - (height - keysImageHeight) / 2 + y;
        int x_i = -1, y_i = -1;

        if (_y > 520) {
            if (_x > 38 && _x < 113) {
                x_i = 0;
            }
            if (_x > 120 && _x < 194) {
                x_i = 1;
            }
            if (_x > 202 && _x < 278) {
                x_i = 2;
            }
            if (_y > 522 && _y < 553) {
                y_i = 0;
            }
            if (_y > 556 && _y < 586) {
                y_i = 1;
            }
            if (_y > 592 && _y < 621) {
                y_i = 2;
            }
            if (_y > 626 && _y < 656) {
                y_i = 3;
            }
        } else {
            if (_x > 38 && _x < 113) {
                x_i = 3;
            }
            if (_x > 120 && _x < 134) {
                x_i = 4;
            }
            if (_x > 137 && _x < 177) {
                x_i = 5;
            }
            if (_x > 181 && _x < 194) {
                x_i = 6;
            }
            if (_x > 202 && _x < 278) {
                x_i = 7;
            }
            if (_y > 422 && _y < 448) {
                y_i = 0;
            }
            if (_y > 479 && _y < 501) {
                y_i = 2;
            }
            // Checked last so that, for column 5, it overrides rows 0 and 2 anywhere between _y
            // 444 and 485.
            if ((_y > 451 && _y < 474) || (x_i == 5 && _y > 443 && _y < 486)) {
                y_i = 1;
            }
        }

        // A touch in a gap between ranges leaves an index at -1 and yields 9999.
        if (x_i >= 0 && y_i >= 0) {
            return keyCodes[x_i][y_i];
        }
        return 9999;
    }

}
