/*
 * Builds and extracts zip archives with java.util.zip, moving data in 4096-byte chunks. The three
 * doPackage methods open a ZipOutputStream over the target file. They either write a flat list of
 * files or hand the stream to packageByType, which walks a directory tree recursively and names
 * entries by their path under the root. The unpacking methods read a ZipInputStream entry by
 * entry: doUnpackageFull recreates each entry under a target directory, while the doUnpackageFile
 * overloads copy entry bytes to one output file. Packing reports failure by throwing; unpacking
 * catches I/O errors, prints them and returns false.
 */
package com.neusoft.si.base.core.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@SuppressWarnings({
	"unused"
})
public class ZipUtil
{
	// Chunk size for every read/write buffer and for the buffered stream wrappers below.
	private static final int BUFFER = 4096;

	/**
	 * 压缩目录下的所有文件
	 */
	public static boolean doPackage(File fileToZip, File zipFilePath) throws Exception
	{
		boolean success = false;

		try
		{
			FileOutputStream fos = new FileOutputStream(zipFilePath);
			CheckedOutputStream csum = new CheckedOutputStream(fos, new CRC32());
			ZipOutputStream zos = new ZipOutputStream(csum);
			// Writes go through this buffer, so it is flushed after each file before the next
			// putNextEntry; otherwise bytes could land in the wrong entry.
			BufferedOutputStream out = new BufferedOutputStream(zos);
			zos.setMethod(ZipOutputStream.DEFLATED);
			zos.setLevel(Deflater.BEST_SPEED);
			// The empty prefix names entries relative to fileToZip, which itself gets no entry:
			// fileToZip/a/b.txt becomes a/b.txt where the separator is /.
			success = packageByType(fileToZip, zos, out, "");
			// Closing the outer stream closes the ZipOutputStream, which writes the archive's
			// central directory; until then the file is not a readable zip.
			out.close();
		}
		catch (FileNotFoundException ex)
		{
			LogUtil.e(ZipUtil.class, ex.getMessage());
			throw ex;
		}
		catch (IOException ex)
		{
			LogUtil.e(ZipUtil.class, ex.getMessage());
			throw ex;
		}

		return success;
	}

	/**
	 * 压缩所有文件(同级)
	 */
	public static boolean doPackage(List<File> files, File zipFilePath) throws Exception
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(zipFilePath);
			CheckedOutputStream csum = new CheckedOutputStream(fos, new CRC32());
			ZipOutputStream zos = new ZipOutputStream(csum);
			BufferedOutputStream out = new BufferedOutputStream(zos);
			zos.setMethod(ZipOutputStream.DEFLATED);
			zos.setLevel(Deflater.BEST_SPEED);

			// Each entry is named by the file's bare name, so two files with the same name from
			// different folders make ZipOutputStream throw a duplicate-entry ZipException, which
			// is rethrown as an IOException.
			for (File file : files)
			{
				FileInputStream fi = new FileInputStream(file);
				BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
				ZipEntry entry = new ZipEntry(file.getName());

				zos.putNextEntry(entry);

				byte data[] = new byte[BUFFER];
				int count;
				while ((count = origin.read(data)) != -1)
				{
					out.write(data, 0, count);
				}

				out.flush();
				origin.close();
			}

			out.close();
		}
		catch (FileNotFoundException ex)
		{
			throw ex;
		}
		catch (IOException ex)
		{
			throw ex;
		}

		// Only reached when every file was written; failures leave by exception, so this overload
		// never returns false.
		return true;
	}
	
	/***
	 * 使用指定的压缩等级压缩文件
	 */
	public static boolean doPackage(File fileToZip, File zipFilePath,int zipLevel) throws Exception
	{
		boolean success = false;

		try
		{	
			FileOutputStream fos = new FileOutputStream(zipFilePath);
			CheckedOutputStream csum = new CheckedOutputStream(fos, new CRC32());
			ZipOutputStream zos = new ZipOutputStream(csum);
			BufferedOutputStream out = new BufferedOutputStream(zos);
			zos.setMethod(ZipOutputStream.DEFLATED);
			// zipLevel goes straight to Deflater: -1 for the default, or 0 (store only) to 9
			// (smallest); other values make setLevel throw IllegalArgumentException.
			zos.setLevel(zipLevel);
			success = packageByType(fileToZip, zos, out, "");
			out.close();
		}
		catch (FileNotFoundException ex)
		{
			throw ex;
		}
		catch (IOException ex)
		{
			throw ex;
		}

		return success;
	}

	/**
	 * 递归压缩目录，name 为条目路径前缀
	 */
	public static boolean packageByType(File dir, ZipOutputStream zos, BufferedOutputStream out, String name) throws Exception
	{
		try
		{
			// dir must be a directory, since listFiles returns null otherwise and the loop throws
			// NullPointerException; empty subfolders add no entry.
			File[] files = dir.listFiles();

			for (File file : files)
			{
				if (file.isDirectory())
				{
					// The prefix grows by one folder per level: with name "" and folder sub,
					// children get the prefix "sub/", so sub/x.txt is stored under that path.
					packageByType(file, zos, out, name + file.getName() + File.separator);
				}
				else
				{
					FileInputStream fi = new FileInputStream(file);
					BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
					ZipEntry entry = new ZipEntry(name + file.getName());

					zos.putNextEntry(entry);

					byte data[] = new byte[BUFFER];
					int count;
					while ((count = origin.read(data)) != -1)
					{
						out.write(data, 0, count);
					}

					out.flush();
					origin.close();
				}
			}
		}
		catch (FileNotFoundException ex)
		{
			throw ex;
		}
		catch (IOException ex)
		{
			throw ex;
		}

		// Always true when it returns; errors propagate to the calling doPackage.
		return true;
	}

	/**
	 * 解压所有文件
	 */
	public static boolean doUnpackageFull(File fileToUnzip, File unzipFileDir)
	{
		// Becomes true only after every entry has been read and the archive closed.
		boolean success = false;

		try
		{
			BufferedOutputStream out = null;
			FileInputStream fis = new FileInputStream(fileToUnzip);
			CheckedInputStream check = new CheckedInputStream(fis, new CRC32());
			BufferedInputStream in = new BufferedInputStream(check, BUFFER);
			ZipInputStream zis = new ZipInputStream(in);
			ZipEntry entry;

			while ((entry = zis.getNextEntry()) != null)
			{
				String entryName = entry.getName();

				// 跳过含有上级目录的条目，防止写出目标目录
				boolean traversal = false;
				// Splits on both / and \, so "a/../b" gives a, .., b and is skipped, while "a..b"
				// has no ".." part and is kept.
				for (String part : entryName.split("[/\\\\]"))
				{
					if (part.equals(".."))
						traversal = true;
				}
				if (traversal)
					continue;

				File opfile = new File(unzipFileDir, entryName);
				// Parent folders are created first so FileOutputStream can open the file; an
				// existing file at that path is overwritten.
				File opd = new File(opfile.getParent());
				if (!opd.exists())
					opd.mkdirs();
				// A directory entry only makes its folder.
				if (entry.isDirectory())
				{
					opfile.mkdirs();
					continue;
				}

				FileOutputStream fos = new FileOutputStream(opfile);
				out = new BufferedOutputStream(fos, BUFFER);

				int count;
				byte[] buffer = new byte[BUFFER];

				// read returns -1 at the end of the current entry, not of the archive, so the
				// outer loop then moves to the next entry.
				while ((count = zis.read(buffer, 0, BUFFER)) != -1)
				{
					out.write(buffer, 0, count);
				}

				out.flush();
				out.close();
			}

			// Closing zis closes the stacked streams down to the FileInputStream.
			zis.close();

			success = true;
		}
		catch (FileNotFoundException e)
		{
			// I/O errors are printed and false is returned; entries already written stay on disk.
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * 解压压缩包中的单文件
	 */
	public static boolean doUnpackageFile(File fileToUnzip, File unzipFilePath)
	{
		boolean success = false;

		try
		{
			BufferedOutputStream out = null;
			FileInputStream fis = new FileInputStream(fileToUnzip); // 找到压缩文件
			CheckedInputStream check = new CheckedInputStream(fis, new CRC32()); // 建立校验流
			BufferedInputStream in = new BufferedInputStream(check, BUFFER);
			ZipInputStream zis = new ZipInputStream(in);

			// Every entry, including directory entries, is written to the same unzipFilePath, and
			// each new FileOutputStream truncates it, so the file ends with the last entry's
			// bytes; an archive with no entries returns true and creates no file.
			while (zis.getNextEntry() != null)
			{
				// unzipFilePath needs a parent folder in its path, since getParent returns null
				// otherwise.
				File opd = new File(unzipFilePath.getParent());
				if (!opd.exists())
					opd.mkdirs();

				FileOutputStream fos = new FileOutputStream(unzipFilePath);
				out = new BufferedOutputStream(fos, BUFFER);

				int count;
				byte[] buffer = new byte[BUFFER];

				while ((count = zis.read(buffer, 0, BUFFER)) != -1)
				{
					out.write(buffer, 0, count);
				}

				out.flush();
				out.close();
			}

			zis.close();

			success = true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return success;
	}
	
	/**
	 * 根据输入流内容解压缩包中的单文件
	 */
	public static boolean doUnpackageFile(InputStream inStream, File unzipFilePath)
	{
		boolean success = false;

		try
		{
			BufferedOutputStream out = null;
			
			// 传入输入流拿到压缩文件
			CheckedInputStream check = new CheckedInputStream(inStream, new CRC32()); // 建立校验流
			
			BufferedInputStream in = new BufferedInputStream(check, BUFFER);
			ZipInputStream zis = new ZipInputStream(in);

			while (zis.getNextEntry() != null)
			{
				File opd = new File(unzipFilePath.getParent());
				if (!opd.exists())
					opd.mkdirs();

				FileOutputStream fos = new FileOutputStream(unzipFilePath);
				out = new BufferedOutputStream(fos, BUFFER);

				int count;
				byte[] buffer = new byte[BUFFER];

				while ((count = zis.read(buffer, 0, BUFFER)) != -1)
				{
					out.write(buffer, 0, count);
				}

				out.flush();
				out.close();
			}

			zis.close();

			success = true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return success;
	}

	// Same steps as the InputStream overload; Java picks this one when the argument's static type
	// is FileInputStream.
	public static boolean doUnpackageFile(FileInputStream inStream, File unzipFilePath)
	{
		boolean success = false;

		try
		{
			BufferedOutputStream out = null;

			// 传入输入流拿到压缩文件
			CheckedInputStream check = new CheckedInputStream(inStream, new CRC32()); // 建立校验流

			BufferedInputStream in = new BufferedInputStream(check, BUFFER);
			ZipInputStream zis = new ZipInputStream(in);

			while (zis.getNextEntry() != null)
			{
				File opd = new File(unzipFilePath.getParent());
				if (!opd.exists())
				{
					opd.mkdirs();
				}

				FileOutputStream fos = new FileOutputStream(unzipFilePath);
				out = new BufferedOutputStream(fos, BUFFER);

				int count;
				byte[] buffer = new byte[BUFFER];

				while ((count = zis.read(buffer, 0, BUFFER)) != -1)
				{
					out.write(buffer, 0, count);
				}

				out.flush();
				out.close();
			}

			zis.close();

			success = true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return success;
	}
}
