/*
 * Writes a zxing BitMatrix as an image to bytes, a file or a stream in an ImageIO format such as
 * png or jpg. Each BitMatrix overload converts first and delegates to its BufferedImage twin, so a
 * null matrix ends as null or false, and write errors are logged through ApiLogger instead of
 * thrown.
 */
package cn.zb.commons.util.qrcode;

import cn.zb.commons.util.ApiLogger;

import com.google.zxing.common.BitMatrix;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * 把二维码的BitMatrix写成图片（jpg或者png），失败时返回null或false
 */
public final class MatrixToImageWriter {

	/**
	 * 生成RGB图片，可以写成jpg，中心画上的小图片也保持原来的颜色
	 */
	public static BufferedImage toBufferedImage(BitMatrix matrix) {
		if (matrix == null) {
			return null;
		}
		BufferedImage binary = com.google.zxing.client.j2se.MatrixToImageWriter.toBufferedImage(matrix);
		BufferedImage image = new BufferedImage(binary.getWidth(), binary.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.drawImage(binary, 0, 0, null);
		graphics.dispose();
		return image;
	}

	public static byte[] writeToBytes(BitMatrix matrix, String format) {
		return writeToBytes(toBufferedImage(matrix), format);
	}

	public static byte[] writeToBytes(BufferedImage image, String format) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Null when the image is null, when no ImageIO writer exists for the format, or when
		// writing fails.
		return writeToStream(image, format, os) ? os.toByteArray() : null;
	}

	public static boolean writeToFile(BitMatrix matrix, String format, File file) {
		return writeToFile(toBufferedImage(matrix), format, file);
	}

	public static boolean writeToFile(BufferedImage image, String format, File file) {
		if (image == null) {
			return false;
		}
		try {
			// ImageIO.write returns false when it has no writer for the format, and that result is
			// passed on.
			return ImageIO.write(image, format, file);
		} catch (IOException e) {
			ApiLogger.error("write QRcode image to file error:" + file, e);
			return false;
		}
	}

	public static boolean writeToStream(BitMatrix matrix, String format, OutputStream os) {
		return writeToStream(toBufferedImage(matrix), format, os);
	}

	public static boolean writeToStream(BufferedImage image, String format, OutputStream os) {
		if (image == null) {
			return false;
		}
		try {
			// The stream stays open; the caller owns and closes it.
			return ImageIO.write(image, format, os);
		} catch (IOException e) {
			ApiLogger.error("write QRcode image to stream error", e);
			return false;
		}
	}
}
