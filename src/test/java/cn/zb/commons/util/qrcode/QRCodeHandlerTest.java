/*
 * Checks QRCodeHandler by decoding its images with the ZXing reader. Codes written to bytes, to a
 * temporary file and to a stream must each decode back to CONTENT, including codes with a portrait
 * image drawn in the middle. Helpers read image bytes, decode a QR image, and draw a plain red
 * 40x40 PNG as the portrait.
 */
package cn.zb.commons.util.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class QRCodeHandlerTest {

    /**
     * The content mixes ASCII with Chinese characters, so encoding must keep non-ASCII text
     * intact.
     */
    private static final String CONTENT = "http://qr.example/二维码?id=42";

    private static BufferedImage read(byte[] bytes) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    private static String decode(BufferedImage image) throws Exception {
        // HybridBinarizer turns the image into black and white before QRCodeReader decodes it;
        // decode throws if no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image))))
                .getText();
    }

    private static byte[] redPortrait() throws Exception {
        BufferedImage portrait = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = portrait.createGraphics();
        graphics.setColor(Color.red);
        graphics.fillRect(0, 0, 40, 40);
        graphics.dispose();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ImageIO.write(portrait, "png", os);
        return os.toByteArray();
    }

    @Test
    public void writesQrCodesToBytesFileAndStream() throws Exception {
        assertEquals(CONTENT, decode(read(QRCodeHandler.createQRCodeToBytes(CONTENT, 300))));
        // The call without a format and the "png" call must both decode to the same content.
        assertEquals(CONTENT, decode(read(QRCodeHandler.createQRCodeToBytes(CONTENT, 300, "png"))));

        // The temporary .jpg file is removed when the JVM exits.
        File file = Files.createTempFile("qr", ".jpg").toFile();
        file.deleteOnExit();
        assertTrue(QRCodeHandler.createQRCodeToFile(CONTENT, 300, file));
        assertEquals(CONTENT, decode(ImageIO.read(file)));

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        assertTrue(QRCodeHandler.createQRCodeToOutputStream(CONTENT, 300, os, "png"));
        assertEquals(CONTENT, decode(read(os.toByteArray())));
    }

    @Test
    public void portraitKeepsItsColoursAndTheCodeStillReads() throws Exception {
        byte[] portrait = redPortrait();
        BufferedImage image = read(QRCodeHandler.createQRCodeToBytes(CONTENT, 300, "png", portrait));
        assertEquals(CONTENT, decode(image));
        // The centre pixel of the 300-pixel code is the portrait's exact red, so the portrait
        // covers the middle without losing its colour while the code still decodes.
        assertEquals(Color.red.getRGB(), image.getRGB(150, 150));
        assertEquals(CONTENT, decode(read(QRCodeHandler.createQRCodeToBytes(CONTENT, 300, portrait))));

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The portrait overload for streams also returns true and gives a readable code.
        assertTrue(QRCodeHandler.createQRCodeToOutputStream(CONTENT, 300, os, portrait));
        assertEquals(CONTENT, decode(read(os.toByteArray())));
    }
}
