package com.vallerio.universaltranslator.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

public class StreamCopier {
	
	/**
	 * Copies an {@link InputStream} read as UTF-8 to a {@link PrintWriter} line by line
	 * @param in the {@link InputStream}
	 * @param out the {@link PrintWriter}
	 * @throws IOException
	 */
	public static void copy(InputStream in, PrintWriter out) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		while(true) {
			String line = reader.readLine();
			if(line != null)
				out.println(line);
			else 
				break;
		}
			
	}
	
	/**
	 * Copies an {@link InputStream} to an {@link OutputStream} with the standard {@link InputStream} and {@link OutputStream}
	 * @param in the {@link InputStream}
	 * @param out the {@link OutputStream}
	 * @throws IOException
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		while(true) {
			int len = in.read(buf);
			if(len > -1) {
				out.write(buf, 0, len);
			}
			else
				break;
		}
	}
}
