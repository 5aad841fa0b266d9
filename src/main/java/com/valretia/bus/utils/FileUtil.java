/*
 * Static file helpers centred on a BHGJ folder on external storage, used only while it is mounted.
 * When storage is missing, getTempFile returns null and getDiskCache returns a NullDiskCache. The
 * other helpers read, write or copy files and streams, and report failure by returning false or
 * null, except copy, which throws.
 */
package com.valretia.bus.utils;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public static File getTempFile(String path) {
		File tempFile = null;
		// Returns null when storage isn't mounted. Otherwise it creates the BHGJ folder if needed,
		// though the returned file itself may not exist yet.
		if (isSDCARDMounted()) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			String dir = sdCardDir + "/" + "BHGJ";
			File filedir = new File(dir);
			if (!filedir.exists())
				filedir.mkdirs();
			tempFile = new File(filedir, path);
		}
		return tempFile;
	}

	public static boolean writeFile(String con, String path) {
		boolean flag = false;
		File file = new File(path);
		try {
			// false makes the writer overwrite the file rather than append; a newline is written
			// after con.
			FileWriter fileout = new FileWriter(file, false);
			BufferedWriter bufferout = new BufferedWriter(fileout);
			bufferout.write(con);
			bufferout.newLine();
			bufferout.flush();
			bufferout.close();
			flag = true;
		} catch (IOException e) {
			flag = false;
		}
		return flag;
	}

	public static DiskCache getDiskCache() {
		DiskCache cache;
		if (isSDCARDMounted()) {
			cache = new BaseDiskCache("BHGJ", "cache");
		} else {
			cache = new NullDiskCache();
		}
		return cache;
	}

	public static String readfileFromLocal(String path) {
		File temFile = getTempFile(path);
		FileInputStream fileinputstream = null;
		try {
			// With no storage temFile is null, so this throws; the exception is caught and the
			// method returns null.
			fileinputstream = new FileInputStream(temFile);
			int size = fileinputstream.available();
			byte[] buffer = new byte[size];
			while (fileinputstream.read(buffer) > 0) {

			}

			return new String(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileinputstream != null) {
				try {
					fileinputstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return null;
	}

	/**
	 * 读取TXT文件中内容
	 */
	public static String fileToString(String strFilePath) {
		// content stays null if opening or reading fails because the exception is swallowed.
		// Otherwise "a b\nc" comes back as "abc".
		String content = null;
		int buff = 512;
		// 每次读取文件单位
		// 创建一个StringBuffer对象就是要存放从文本文件中读取的字
		StringBuffer strBuffer = new StringBuffer();
		try {
			// 创建一个Reader类的子类的对象FileReader用来打开文件
			FileReader fileReader = new FileReader(strFilePath);
			char[] charbuffer = new char[buff];
			int length;
			while ((length = fileReader.read(charbuffer)) != -1) {
				strBuffer.append(charbuffer, 0, length);
				// 将调用一次读取的数据存放在strBuffer中
			}
			// 关闭文件流
			fileReader.close();
			// 将这里间获取的字符串赋给content
			content = strBuffer.toString().trim();
			// 将字符串中的所有空白全部去除
			content = content.replaceAll("\\s", "");
			// 返回读取的所有字符
		} catch (Exception e) {
		}
		return content;

	}

	public static void copy(InputStream input, OutputStream output) throws IOException {
		InputStream byInput = null;
		OutputStream boOutput = null;
		try {
			int length;
			// Uses 512 KB buffers and flushes after each chunk. The finally block closes both
			// wrappers, and with them the given streams, even when a read or write fails.
			byte[] buffer = new byte[512 * 1024];
			byInput = new BufferedInputStream(input, 512 * 1024);
			boOutput = new BufferedOutputStream(output, 512 * 1024);
			while ((length = byInput.read(buffer)) != -1) {
				boOutput.write(buffer, 0, length);
				boOutput.flush();
			}
		} finally {
			closeStream(byInput);
			closeStream(boOutput);
		}
	}

	/**
	 * true only when close succeeds; a null stream or a failed close gives false.
	 */
	public static boolean closeStream(Closeable stream) {
		if (stream == null)
			return false;
		else {
			try {
				stream.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	public static boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

}
