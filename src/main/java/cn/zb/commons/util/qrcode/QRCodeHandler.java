package cn.zb.commons.util.qrcode;

import cn.zb.commons.util.ApiLogger;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * QRCodeHandler是封装二维码处理的工具类，提供创建二维码到字节数组、文件和输出流的方法
 * */
public final class QRCodeHandler {
		
	private static final String DEFAULT_FORMAT = "jpg";
	
	/**
	 * 创建一个二维码到一个字节数组（默认jpg） 
	 * @param content 二维码表示的内容
	 * @param  widthAndHeight 实际的二维码图片的宽高
	 * @return 输出的二维码图片内容的字节码 
	 */
	public static byte[] createQRCodeToBytes(String content, int widthAndHeight) {
		return createQRCodeToBytes(content, widthAndHeight, DEFAULT_FORMAT);
	}
	
	/**
	 * 创建一个二维码到一个字节数组
	 * @param  content 二维码表示的内容
	 * @param  widthAndHeight 实际的二维码图片的宽高
	 * @param  format 指定需要输出的图片格式 jpg或者png
	 * @return 输出的二维码图片内容的字节码
	 */
	public static byte[] createQRCodeToBytes(String content, int widthAndHeight, String format) {
		return MatrixToImageWriter.writeToBytes(createBitMatrix(content, widthAndHeight), format);
	}
	
	/**
	 * 创建一个二维码到一个字节数组(默认jpg)
	 * @param  content 二维码表示的内容
	 * @param  widthAndHeight 实际的二维码图片的宽高
	 * @param  portrait 二维码中心放置的小图片的字节数组
	 * @return 输出的二维码图片内容的字节码
	 */
	public static byte[] createQRCodeToBytes(String content, int widthAndHeight, byte[] portrait) {
		return createQRCodeToBytes(content, widthAndHeight, DEFAULT_FORMAT, portrait);
	}
	
	/**
	 * 创建一个二维码到一个字节数组
	 * @param  content 二维码表示的内容
	 * @param  widthAndHeight 实际的二维码图片的宽高
	 * @param  format 指定需要输出的图片格式 jpg或者png
	 * @param  portrait 二维码中心放置的小图片的字节数组
	 * @return 输出的二维码图片内容的字节码
	 */
	public static byte[] createQRCodeToBytes(String content, int widthAndHeight, String format, byte[] portrait) {
		BufferedImage bf =  createQRCodeWithPortrait(createBitMatrix(content, widthAndHeight), widthAndHeight, portrait);
		return MatrixToImageWriter.writeToBytes(bf, format);
	}
	
	
	/**
	 * 创建一个二维码到文件(默认jpg)
	 * @param  content 二维码表示的内容
	 * @param  widthAndHeight 实际的二维码图片的宽高
	 * @param  file 输出的二维码文件
	 * @return 标志是否成功创建到文件
	 */
	public static boolean createQRCodeToFile(String content,int widthAndHeight, File file) {
		return createQRCodeToFile(content, widthAndHeight, file, DEFAULT_FORMAT);
	}
	
	/**
	 * 创建一个二维码到文件
	 * @param  content 二维码表示的内容
	 * @param  widthAndHeight 实际的二维码图片的宽高
	 * @param  file 输出的二维码文件
	 * @param  format 指定需要输出的图片格式 jpg或者png
	 * @return 标志是否成功创建到文件
	 */
	public static boolean createQRCodeToFile(String content,int widthAndHeight, File file, String format) {
		return MatrixToImageWriter.writeToFile(createBitMatrix(content, widthAndHeight), format, file);
	}
	
	/**
	 * 创建一个二维码到文件(默认jpg)
	 * @param  content 二维码表示的内容
	 * @param  widthAndHeight 实际的二维码图片的宽高
	 * @param  file 输出的二维码文件
	 * @param  portrait 二维码中心放置的小图片的字节数组
	 * @return 标志是否成功创建到文件
	 */
	public static boolean createQRCodeToFile(String content,int widthAndHeight, File file, byte[] portrait) {
		return createQRCodeToFile(content, widthAndHeight, file, DEFAULT_FORMAT, portrait);
	}
	
	/**
	 * 创建一个二维码到文件
	 * @param  content 二维码表示的内容
	 * @param  widthAndHeight 实际的二维码图片的宽高
	 * @param  file 输出的二维码文件
	 * @param  format 指定需要输出的图片格式 jpg或者png
	 * @param  portrait 二维码中心放置的小图片的字节数组
	 * @return 标志是否成功创建到文件
	 */
	public static boolean createQRCodeToFile(String content,int widthAndHeight, File file, String format, byte[] portrait) {
		BufferedImage bf =  createQRCodeWithPortrait(createBitMatrix(content, widthAndHeight), widthAndHeight, portrait);
		return MatrixToImageWriter.writeToFile(bf, format, file);

	}

	
	/**
	 * 将二维码创建到一个输出流(默认jpg)
	 * @param  content 二维码表示的内容
	 * @param  widthAndHeight 实际的二维码图片的宽高
	 * @param  os 输出流
	 * @return 标志是否成功创建到输出流
	 */
	public static boolean createQRCodeToOutputStream(String content,int widthAndHeight, OutputStream os) {
		return createQRCodeToOutputStream(content, widthAndHeight, os, DEFAULT_FORMAT);
	}
	
	/**
	 * 将二维码创建到一个输出流
	 * @param  content 二维码表示的内容
	 * @param  widthAndHeight 实际的二维码图片的宽高
	 * @param  os 输出流
	 * @param  format 指定需要输出的图片格式 jpg或者png
	 * @return 标志是否成功创建到输出流
	 */
	public static boolean createQRCodeToOutputStream(String content,int widthAndHeight, OutputStream os,  String format) {
		return MatrixToImageWriter.writeToStream(createBitMatrix(content, widthAndHeight), format, os);

	}
	
	/**
	 * 将二维码创建到一个输出流(默认jpg)
	 * @param  content 二维码表示的内容
	 * @param  widthAndHeight 实际的二维码图片的宽高
	 * @param  os 输出流
	 * @param  portrait 二维码中心放置的小图片的字节数组
	 * @return 标志是否成功创建到输出流
	 */
	public static boolean createQRCodeToOutputStream(String content,int widthAndHeight, OutputStream os, byte[] portrait) {
		return createQRCodeToOutputStream(content, widthAndHeight, os, DEFAULT_FORMAT, portrait);
	}
	
	/**
	 * 将二维码创建到一个输出流
	 * @param  content 二维码表示的内容
	 * @param  widthAndHeight 实际的二维码图片的宽高
	 * @param  os 输出流
	 * @param  format 指定需要输出的图片格式 jpg或者png
	 * @param  portrait 二维码中心放置的小图片的字节数组
	 * @return 标志是否成功创建到输出流
	 */
	public static boolean createQRCodeToOutputStream(String content,int widthAndHeight, OutputStream os,  String format, byte[] portrait) {
		BufferedImage bf =  createQRCodeWithPortrait(createBitMatrix(content, widthAndHeight), widthAndHeight, portrait);
		return MatrixToImageWriter.writeToStream(bf, format, os);

	}
	
	/**
	 * 将内容编码成二维码的BitMatrix，编码失败时返回null。
	 * 指定了二维码生成的样式：
	 * 1.纠错等级为H
	 * 2.使用utf-8编码
	 * 3.指定二维码的长宽
	 * */
	private static BitMatrix createBitMatrix(String content, int widthAndHeight) {
		//指定二维码的生成的样式
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		//指定纠错等级
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		//指定编码格式
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		
		BitMatrix bitMatrix = null;
		try {
			bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
		} catch (WriterException e) {
			ApiLogger.error("general QRcode Image error:"+e.getMessage(), e );
		}
		
		return bitMatrix;
	}
	
	
	/**
	 * 创建一个带有中心小图标的二维码图片
	 * @param matrix 二维码编码矩阵
	 * @param widthAndHeight 整张二维码图片的宽高
	 * @param portrait 放在中心的小图片
	 * @return 创建好带有中心小图片的二维码 
	 */
	private static BufferedImage createQRCodeWithPortrait(BitMatrix matrix, int widthAndHeight, byte[] portrait){
		//置中的图片的上下左右的偏移量
		int  portrait_W_H = widthAndHeight/5;
		int left_offset 	= (widthAndHeight - portrait_W_H)/2;
		int top_offset	= (widthAndHeight - portrait_W_H)/2;
		//置中的图片在原二维码图片的外边宽度
		int photo_border = portrait_W_H/10;
		//圆角弧度
		int radian = photo_border/2;
		
		try {
			BufferedImage qrCodeImage = MatrixToImageWriter.toBufferedImage(matrix);
			BufferedImage portraiImage = ImageIO.read(new ByteArrayInputStream(portrait));
			//一个二维码图片的画笔
			Graphics2D graphics = qrCodeImage.createGraphics();
			//先把白色区域填白
			graphics.setColor(Color.white);
			graphics.fillRoundRect(
					left_offset - photo_border, 
					top_offset - photo_border, 
					portrait_W_H + 2*photo_border, 
					portrait_W_H + 2*photo_border, 
					radian,  
					radian);
			//画上中心的小图片
			graphics.drawImage(portraiImage, left_offset, top_offset, portrait_W_H, portrait_W_H, null);
			return qrCodeImage;
		} catch (IOException e) {
			ApiLogger.error("createQRCodeWithPortrait error", e);
		}
		return null;
	}
	
	public static void main(String[] args)  {
		File f =  new File("/home/demo/qr.png");
		createQRCodeToFile("http://qr.example/rrrrrrrrrrrr",500,f);   
	}

}
