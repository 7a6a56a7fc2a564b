package edu.melvatix.swarmscreen.analysis;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class LanguageConverter {

	private final static String zeros = "000";

	public static void main(String[] args) {
		File f = new File("c:\\workspace\\swarmscreen\\src\\edu\\northwestern\\swarmscreen\\internat\\");
		File outputDir = new File("C:\\temp\\internat\\");
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}
		for (File pFile : f.listFiles()) {
			if (pFile.isDirectory()) {
				continue;
			}
			try {
				String s = readFileAsString(pFile);
				FileWriter fw = new FileWriter(outputDir + File.separator + pFile.getName());
				fw.write(toEscape(s).replace("\\n", "\n"));
				fw.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} 
			
		}
	}

	public static String toEscape(String str) {
		StringBuffer sb = new StringBuffer();
		char[] charArr = str.toCharArray();
		for (int i = 0; i < charArr.length; i++) {
			if (charArr[i] == '\n') {
				sb.append("\\n");
			} else if (charArr[i] == '\t') {
				sb.append("\\t");
			} else if (charArr[i] >= 0x0 && charArr[i] < 0x80 && charArr[i] != '\\') {
				sb.append(charArr[i]);
			} else {
				sb.append(toEscape(charArr[i]));
			}
		}
		return sb.toString();
	}

	public static String toEscape(char c) {
		int n = c;
		String body = Integer.toHexString(n);
		return "\\u" + zeros.substring(0, 4 - body.length()) + body;
	}

	/**
	 * Reads in the contents of a file as a string.
	 * @param filePath Name (or full path) of file to be read in as a string.
	 * @return A String containing the contents of the file.
	 * @throws IOException If the file is not found, is a directory, or another error occurs.
	 */        
	private static String readFileAsString(File filePath) throws java.io.IOException{
		// The charset is chosen from a substring of the file name, with ISO8859_1 as the fallback.
		String charset = "ISO8859_1";
		if (filePath.getName().contains("CN")) {
			charset = "UTF-8";
		} else if (filePath.getName().contains("PL")) {
			charset = "UTF-8";
		} else if (filePath.getName().contains("RU")) {
			charset = "Cp1251";
		} else if (filePath.getName().contains("SK")) {
			charset = "UTF-8";
		}
		// collect all bytes first so multi-byte characters are not split between reads
		ByteArrayOutputStream fileData = new ByteArrayOutputStream(1000);        
		BufferedInputStream reader = new BufferedInputStream(new FileInputStream(filePath));        
		byte[] buf = new byte[1024]; 
		int numRead=0;        
		while((numRead=reader.read(buf)) != -1){
			fileData.write(buf, 0, numRead);        

		}
		reader.close();        
		return new String(fileData.toByteArray(), charset);        
	}

}
