/*
 * Builds a QR code image with ZXing: the input is checked, optional encode hints are collected,
 * the content is encoded into a bit matrix at the requested size, and each cell is painted in one
 * of two caller-given colors into an ARGB_8888 Bitmap. Empty content, a negative size or a
 * WriterException all give null instead of a bitmap.
 */
package com.caltevan.probuyticket.zh.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {
	
	/**
	 * 
	 * @func 二维码生成
	 * @param content : 二维码内容
	 * @param width : 二维码宽度
	 * @param height : 二维码高度
	 * @param character_set : 字符集
	 * @param error_correction : 容错级别，L：7%、M：15%、Q：25%、H：30%
	 * @param margin : 白边大小
	 * @param colorBlack : 二维码颜色
	 * @param colorWhite : 背景颜色
	 * @return 二维码位图，内容为空、宽高非法或生成失败时返回null
	 */
	  public static  Bitmap createQRCodeBitmap(String content,int width,int height,String character_set,String error_correction,String margin,int colorBlack,int colorWhite) 
	  {
	        // 字符串内容判空  
	        if (TextUtils.isEmpty(content)) {  
	            return null;  
	        }
	        
	        // 宽和高合法性检查  
	        if ((width < 0) || (height < 0)) {  
	            // Only negative sizes are rejected here; a width or height of zero passes this
	            // check.
	            return null;  
	        }
	        
	        try 
	        {  
	            /** 1.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */  
	            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
	            // Each hint is added only when its string is non-empty, so a null or empty
	            // argument leaves that setting to the writer's default; all three are passed as
	            // strings.
	            if(!TextUtils.isEmpty(character_set))  
	            	hints.put(EncodeHintType.CHARACTER_SET, character_set);// 字符转码格式设置 
	            if(!TextUtils.isEmpty(error_correction))  
	            	hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);// 容错级别设置  
	            if(!TextUtils.isEmpty(margin)) 
	            	hints.put(EncodeHintType.MARGIN, margin);// 空白边距设置 
	            
	            QRCodeWriter writer = new QRCodeWriter();
	            // The matrix is requested at width by height so that the loops below can read it
	            // cell by cell and paint one pixel per cell.
	            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);// 要转换的内容  
	            
	            /** 2.将位矩阵转换为像素颜色数组 */  
	            int[] pixels = new int[width * height];  
	            
	            // 逐个像素按位矩阵取二维码颜色或背景颜色  
	            for (int i = 0; i < height; i++) 
	            {  
	                // Pixels are stored row-major: x is j, y is i, at index i * width + j. For
	                // example, with width 200, row 3 and column 5 land at index 605.
	                for (int j = 0; j < width; j++) 
	                {  
	                    if (bitMatrix.get(j, i))  
	                        pixels[i * width + j] = colorBlack;//二维码颜色  
	                      else  
	                        pixels[i * width + j] = colorWhite;//背景颜色  
	                }  
	            }  
	            
	            /** 3.创建Bitmap对象并写入像素 */  
	            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
	            // Offset 0 and stride width match the row-major index used to fill the array.
	            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	            return bitmap;  
	        } 
	        catch (WriterException e) 
	        {
	            // Only WriterException is caught; it is printed and control falls through to
	            // return null.
	            e.printStackTrace();  
	        }  
	        return null;  
	    }  

  
}
