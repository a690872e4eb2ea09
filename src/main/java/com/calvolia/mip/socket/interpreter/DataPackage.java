/*
 * DataPackage models one protocol package: a command line ended by CRLF, whose space-separated
 * tokens give a title, a transaction id and optional header and content field specs of the form
 * name=length&name=length. The field values follow the command line back to back, headers first
 * and then content, in spec order. parserDP parses a whole in-memory package into header strings
 * and content byte lists. parserBodyToEntity reads the start of a package stored at storePositon
 * and records each field as an "offset:length" string instead. Every getter branches on storeType,
 * so storeType and storePositon must be set before a disk package is parsed or read.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.crypto.AESCrypto;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.HttpHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.sf.cindy.buffer.ByteArrayBuffer;
import net.sf.cindy.util.Charset;

import org.apache.log4j.Logger;

/**
 * entity which can express a data package
 */
public class DataPackage {
	Logger log = Logger.getLogger(DataPackage.class);
	/**
	 * Only the first CRLF is searched for. Everything before it is the command line and everything
	 * after it is field data.
	 */
	private static final byte[] CRLF = { 13, 10 };
	public static final int COMMANDTYPE_XFR = 1;
	public static final int COMMANDTYPE_USR = 2;
	public static final int COMMANDTYPE_QRY = 3;
	public static final int COMMANDTYPE_ALT = 4;
	public static final int COMMANDTYPE_PGP = 5;
	public static final int COMMANDTYPE_USRS = 6;
	public static final int COMMANDTYPE_QRYS = 7;
	public static final int COMMANDTYPE_ALTS = 8;
	public static final int COMMANDTYPE_NOOP = 9;
	public static final int COMMANDTYPE_SYNC = 10;
	public static final int COMMANDTYPE_SYNCS = 11;
	public static final int COMMANDTYPE_SUS = 12;
	public static final int COMMANDTYPE_POL = 13;
	/**
	 * storeType takes one of these two values, and every getter picks its branch by it. The
	 * default of 0 means a fresh package is read as in-memory.
	 */
	public static final int STORED_IN_MEM = 0;// data package saved in memory
	public static final int STORED_IN_DISK = 1;// data package saved in disk
	private String commandLine = "";
	private int commandType = 0;
	private int trId = 1;
	/**
	 * In memory this holds each header value decoded as UTF-8. For disk packages it holds an
	 * "offset:length" string pointing into the stored file.
	 */
	private HashMap<String, String> header = new HashMap<String, String>();
	/**
	 * Each name maps to a list because PutContent appends, so repeated names in a content spec
	 * pile up in order and the index parameters choose among them. For disk packages the positions
	 * go in through PutContent as Strings, which turns them into UTF-8 bytes; that is why the disk
	 * getters decode byte[] entries back into a position.
	 */
	private HashMap<String, List<Object>> content = new HashMap<String, List<Object>>();
	private byte[] body;
	private int storeType;
	/**
	 * This is the path handed to HadoopUtils.getInputStream by every disk read. Each read reopens
	 * the stream and skips from the start.
	 */
	private String storePositon;

	private int byteposition = 0;

	public void dispose() {
	}

	/**
	 * 
	 * parser the package to DataPackage,and it will parser the whole package
	 * 
	 * @param body
	 * @param ci
	 * @return
	 */
	public static DataPackage parserDP(byte[] body, ClientInfo ci) {
		// A CRLF must sit past index 0 for fields to be parsed. A body starting with CRLF, or with
		// none, is taken whole as a bare command line with no fields.
		DataPackage dp = new DataPackage();
		try {
			ByteArrayBuffer buffer = ByteArrayBuffer.wrap(body);

			// if the pacakge has command part
			if (buffer.indexOf(CRLF) > 0) {

				// copy the command line
				byte[] commandLine = new byte[buffer.indexOf(CRLF)];
				buffer.get(commandLine);
				// Skipping the two CRLF bytes leaves the buffer at the first field byte. Every
				// length in the specs counts from this point.
				buffer.skip(2);
				try {
					dp.commandLine = new String(commandLine, "utf-8");
				} catch (UnsupportedEncodingException e) {
				}

				// split the command line
				String[] commandLineToken = dp.commandLine.split(" ");
				// Four tokens carry the content spec at index 2. Five tokens carry the header spec
				// at index 2 and the content spec at index 3. With more than five, both specs stay
				// empty, so no fields are read.
				if (commandLineToken == null || commandLineToken.length < 4) {
					return null;
				} else {
					dp.commandType = dp.parserCommandTitle(commandLineToken[0]);
					// A trId that is not numeric throws NumberFormatException, which the outer
					// catch turns into a null result.
					dp.trId = Integer.parseInt(commandLineToken[1]);
					// This check is case-sensitive, while parserCommandTitle is not. For a title
					// such as QRYS, all remaining bytes are decrypted with the client's "aeskey"
					// attribute, and the field lengths then count into the plaintext.
					if (commandLineToken[0].endsWith("S")) {
						byte[] todecrypt = new byte[buffer.limit()
								- buffer.position()];
						buffer.get(todecrypt);
						byte[] plainText = decryptInner(todecrypt, ci);
						if (plainText == null) {
							return null;
						}
						buffer = ByteArrayBuffer.wrap(plainText);

					}
					String content = "";
					String header = "";

					if (commandLineToken.length == 4) {
						content = commandLineToken[2];
					} else if (commandLineToken.length == 5) {
						header = commandLineToken[2];
						content = commandLineToken[3];
					}

					if (!header.equals("")) {
						String[] headers = header.split("&");
						if (headers != null && headers.length > 0) {
							for (int i = 0; i < headers.length; i++) {
								String[] cmds = headers[i].split("=");
								// An entry that does not split into exactly one name and one
								// length is skipped without consuming any bytes. Any later field
								// would then be read from the wrong position.
								if (cmds != null && cmds.length == 2) {
									// The bytes of "dhmscrange" are still consumed even though
									// they are not stored, so the fields after it keep their
									// positions.
									if (!cmds[0].equals("dhmscrange")) {
										String value = buffer.getString(
												Charset.UTF8,
												Integer.parseInt(cmds[1]));

										dp.header.put(cmds[0], value);

									} else {
										buffer.getString(Charset.UTF8,
												Integer.parseInt(cmds[1]));
									}
								}

							}
						}
					}

					if (!content.equals("")) {
						String[] headers = content.split("&");
						if (headers != null && headers.length > 0) {
							for (int i = 0; i < headers.length; i++) {
								String[] cmds = headers[i].split("=");
								if (cmds != null && cmds.length == 2) {

									// Content values stay raw bytes. For example, the spec
									// "a=3&b=2" over the payload "xyzpq" gives a=[x,y,z] and
									// b=[p,q].
									byte[] setb = new byte[Integer
											.parseInt(cmds[1])];
									buffer.get(setb);
									PutContent(dp.content, cmds[0], setb);
								}

							}
						}
					}
				}
			} else {
				try {
					// No fields are read in this branch. Title and trId still need at least three
					// tokens.
					dp.commandLine = new String(body, "utf-8");
				} catch (UnsupportedEncodingException e) {
				}
				String[] commandLineToken = dp.commandLine.split(" ");
				if (commandLineToken == null || commandLineToken.length < 3) {
					return null;
				} else {
					dp.commandType = dp.parserCommandTitle(commandLineToken[0]);
					dp.trId = Integer.parseInt(commandLineToken[1]);
				}
			}
			return dp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	private static byte[] decryptInner(byte[] bsheadercontent, ClientInfo ci)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {
		// The key is cast from the client's attributes. A missing or wrong key surfaces as one of
		// the declared crypto exceptions, which parserDP catches.
		return AESCrypto.decrypt((byte[]) ci.getAttributes().get("aeskey"),
				bsheadercontent);
	}

	/**
	 * parser the package to DataPackage,but don't parser the content
	 * 
	 * @param ci
	 */

	public void parserBodyToEntity(ClientInfo ci) {

		// Only disk packages are handled; an in-memory package is left untouched. A single read of
		// up to 4096 bytes must contain the command line. Field data is not read here; only
		// positions are computed.
		if (storeType == STORED_IN_DISK) {
			DataInputStream in = null;
			try {
				in = HadoopUtils.getInputStream(storePositon);
				int offset = 0;
				byte[] buf = new byte[4096];
				if (in.read(buf) != -1) {
					ByteArrayBuffer buffer = ByteArrayBuffer.wrap(buf);

					// if the pacakge has command part
					if (buffer.indexOf(CRLF) > 0) {

						// copy the command line
						offset = buffer.indexOf(CRLF) + 2;
						byte[] commandLine = new byte[buffer.indexOf(CRLF)];
						buffer.get(commandLine);
						buffer.skip(2);
						try {
							this.commandLine = new String(commandLine, "utf-8");
						} catch (UnsupportedEncodingException e) {
						}

						// split the command line
						String[] commandLineToken = this.commandLine.split(" ");
						if (commandLineToken == null
								|| commandLineToken.length < 4) {
							return;
						} else {
							commandType = parserCommandTitle(commandLineToken[0]);
							// A "trid" client attribute takes precedence over the token. It is
							// removed after use, so it applies to one package only.
							if (ci.getAttributes().containsKey("trid")) {
								this.trId = Integer.parseInt(ci.getAttributes()
										.get("trid") + "");
								ci.getAttributes().remove("trid");
							} else {
								this.trId = Integer
										.parseInt(commandLineToken[1]);
							}

							String content = "";
							String header = "";

							if (commandLineToken.length == 4) {
								content = commandLineToken[2];
							} else if (commandLineToken.length == 5) {
								header = commandLineToken[2];
								content = commandLineToken[3];
							}

							if (!header.equals("")) {
								String[] headers = header.split("&");
								if (headers != null && headers.length > 0) {
									for (int i = 0; i < headers.length; i++) {
										String[] cmds = headers[i].split("=");
										if (cmds != null && cmds.length == 2) {

											// Positions accumulate from offset. For example,
											// header spec "a=3&b=4" with offset 22 records a as
											// "22:3" and b as "25:4", and the content fields then
											// start at 29. Unlike parserDP, this method stores
											// "dhmscrange" like any other header.
											this.header.put(cmds[0], offset
													+ ":"
													+ Integer
															.parseInt(cmds[1]));
											offset += Integer
													.parseInt(cmds[1]);
										}

									}
								}
							}

							if (!content.equals("")) {
								String[] contents = content.split("&");
								if (contents != null && contents.length > 0) {
									for (int i = 0; i < contents.length; i++) {
										String[] cmds = contents[i]
												.split("=");
										if (cmds != null && cmds.length == 2) {

											// PutContent turns this String into UTF-8 bytes, which
											// the getters decode back into "offset:length". No
											// decryption is done here, so the offsets refer to the
											// bytes as stored.
											PutContent(
													this.content,
													cmds[0],
													offset
															+ ":"
															+ Integer
																	.parseInt(cmds[1]));
											offset += Integer
													.parseInt(cmds[1]);
										}

									}
								}
							}
						}
					}
				}
			} catch (FileNotFoundException e) {
				// On an error the package keeps whatever fields were filled before the failure.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}

	}

	/**
	 * parser the command type
	 * 
	 * @param title
	 * @return
	 */
	private int parserCommandTitle(String title) {
		// Matching ignores case. Titles without a branch, including ALTS, SUS, POL and any unknown
		// title, give 0 even though constants exist for some of them.
		if (title.toUpperCase().equals("XFR")) {
			return COMMANDTYPE_XFR;
		} else if (title.toUpperCase().equals("ALT")) {
			return COMMANDTYPE_ALT;
		} else if (title.toUpperCase().equals("PGP")) {
			return COMMANDTYPE_PGP;
		} else if (title.toUpperCase().equals("QRY")) {
			return COMMANDTYPE_QRY;
		} else if (title.toUpperCase().equals("QRYS")) {
			return COMMANDTYPE_QRYS;
		} else if (title.toUpperCase().equals("USR")) {
			return COMMANDTYPE_USR;
		} else if (title.toUpperCase().equals("USRS")) {
			return COMMANDTYPE_USRS;
		} else if (title.toUpperCase().equals("NOOP")) {
			return COMMANDTYPE_NOOP;
		} else if (title.toUpperCase().equals("SYNC")) {
			return COMMANDTYPE_SYNC;
		} else if (title.toUpperCase().equals("SYNCS")) {
			return COMMANDTYPE_SYNCS;
		} else {
			return 0;
		}
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public String getCommandLine() {
		return commandLine;
	}

	public void setCommandLine(String commandLine) {
		this.commandLine = commandLine;
	}

	public int getCommandType() {
		return commandType;
	}

	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}

	@SuppressWarnings("rawtypes")
	public List getContentPE(String tmpDir, String attr) {
		// This overload reads the first entry of attr and overwrites existing local files.
		return getContentPE(tmpDir, attr, 0);
	}

	public List<PEObject> getContentPE(String tmpDir, String attr,
			boolean isappend) {
		// This overload reads the first entry of attr and passes isappend through.
		return getContentPE(tmpDir, attr, isappend, 0);
	}

	@SuppressWarnings("rawtypes")
	public List getContentPE(String tmpDir, String attr, int index) {
		// This overload passes isappend as false for the chosen entry.
		return getContentPE(tmpDir, attr, false, index);

	}

	/**
	 * The field is unpacked as a run of records: a 2-byte name length, the name, a 2-byte url
	 * length, an optional url, a 4-byte content length and the content. Each record becomes a
	 * PEObject whose content is written to tmpDir under the record's name. Lengths are big-endian,
	 * so bytes 0x01 0x02 give 258.
	 */
	public List getContentPE(String tmpDir, String attr, boolean isappend,
			int index) {
		// Each record's name, url and length prefixes must fit in the 1024-byte window read at the
		// record's start.
		int bSize = 1024;
		ArrayList<PEObject> array = new ArrayList<PEObject>();
		if (storeType == STORED_IN_DISK) {
			if (content.containsKey(attr)) {
				List<Object> list = content.get(attr);
				String pos = "";
				// The index is not range-checked. A missing entry throws
				// IndexOutOfBoundsException, which the IOException handlers below do not catch.
				Object o = list.get(index);
				if (o instanceof String) {
					pos = o.toString();
				} else if (o instanceof FileEntity) {
					FileEntity fe = (FileEntity) o;
					pos = fe.getValue();
				} else if (o instanceof byte[]) {
					try {
						pos = new String((byte[]) o, "utf-8");
					} catch (UnsupportedEncodingException e) {
					}
				}

				// The stored position splits at the colon. For example, "120:4000" gives an offset
				// of 120 and a field length of 4000.
				int offset = Integer.parseInt(pos
						.substring(0, pos.indexOf(":")));
				long length = Integer.parseInt(pos.substring(pos
						.indexOf(":") + 1));

				long readL = 0;
				try {
					byte[] buf = new byte[bSize];

					// readL counts the bytes of this field consumed so far, so offset + readL is
					// the file position of the next record. Each pass opens two streams: tmpdatain
					// reads the 1024-byte window to parse the record's prefixes, and datain is
					// skipped on to the content.
					while (true) {

						DataInputStream datain = HadoopUtils
								.getInputStream(storePositon);
						DataInputStream tmpdatain = HadoopUtils
								.getInputStream(storePositon);

						tmpdatain.skip(offset + readL);

						PEObject pe = new PEObject();

						if (tmpdatain.read(buf) == -1) {
							datain.close();
							tmpdatain.close();
							break;
						} else {
							ByteArrayBuffer buffer = ByteArrayBuffer.wrap(buf);
							
							byte[] head = new byte[2];
							buffer.get(head);
							
							int headLength = ((head[1] & 0xff) | ((head[0] & 0xff) << 8));
							head=null;
							readL += 2;
							// A zero name length ends the list, returning the records gathered so
							// far.
							if (headLength <= 0) {
								return array;
							}
							head = new byte[headLength];
							buffer.get(head);
							pe.setFilename(new String(head, "utf-8"));
							head=null;
							readL += headLength;
							
							boolean urlFlag = false;
							byte[] url=new byte[2];
							buffer.get(url);
							int urlLength=((url[1] & 0xff) | ((url[0] & 0xff) << 8));
							url=null;
							readL+=2;
							// A url length of 0 means the record has no url. No bytes follow that
							// prefix then.
							if(urlLength>0){
								url=new byte[urlLength];
								buffer.get(url);
								pe.setUrl(new String(url,"utf-8"));
								url=null;
								readL+=urlLength;
								urlFlag=true;
							}
							
							byte[] contents=new byte[4];
							buffer.get(contents);
							// The content length is read big-endian; for example, bytes 00 00 01
							// 00 give 256.
							int contentLength=((contents[3] & 0xff) | ((contents[2] & 0xff) << 8) | ((contents[1] & 0xff) << 16)| ((contents[0] & 0xff) << 24));
							contents=null;
							readL+=4;

							
							
							DataOutputStream dataout = null;
							
							// When HadoopUtils.isHadoop is set and not appending, an existing name
							// is swapped for one from HttpHelper.getUncreateFile, and that new
							// name is checked again. Otherwise a local file is opened, appended to
							// or overwritten according to isappend.
							if (HadoopUtils.isHadoop && !isappend) {
								// Every name is checked against tmpDir before it is used as a
								// path. A name that resolves outside tmpDir throws IOException,
								// which ends the loop.
								checkInDir(tmpDir, pe.getFilename());
								if (HadoopUtils.exists(tmpDir + File.separator + pe.getFilename())) {
									pe.setFilename(HttpHelper.getUncreateFile(pe.getFilename(), tmpDir));
								}
								checkInDir(tmpDir, pe.getFilename());
								dataout = HadoopUtils.createAndGetOutputStream(tmpDir + File.separator
										+ pe.getFilename());
							} else {
								checkInDir(tmpDir, pe.getFilename());
								File dir = new File(tmpDir);
							
								if (!dir.exists()) {
									dir.mkdirs();
								}
								//if the file exist,it will be override
								dataout = new DataOutputStream(
										new FileOutputStream(tmpDir
												+ File.separator
												+ pe.getFilename(), isappend));
								

							}
							
							
							
							
							// The whole content is buffered in memory and taken from one read call
							// at the content's position.
							byte[] outbyte=new byte[contentLength];

							
							// readL now covers this record's prefixes, name and url, so this skip
							// lands on the first content byte.
							datain.skip(offset + readL);
							datain.read(outbyte);
							dataout.write(outbyte);
			
							dataout.flush();
							
							dataout.close();
							
							readL += contentLength;
							pe.setFile(HadoopUtils.getFile(tmpDir
									+ File.separator + pe.getFilename()));
							
							// The record type is 2 for a url with content and 0 for a url with no
							// content. Without a url it is always 1, even when contentLength is 0
							// and an empty file was written.
							if(urlFlag){
								if(contentLength>0){
									pe.setPetype(2);
								}else{		
									pe.setPetype(0);
								}
							}else{
								pe.setPetype(1);
							}
							array.add(pe);

							// Parsing stops once the consumed bytes reach the stored length. For
							// example, with length 4000, a record that ends at byte 4000 returns
							// the list.
							if (readL >= length) {

								return array;
							}

						}

						datain.close();
						tmpdatain.close();

					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			return array;
		// storeType is STORED_IN_MEM	
		} else {
			if (content.containsKey(attr)) {
				List<Object> list = content.get(attr);
				byte[] bs = (byte[]) list.get(index);
				// An empty field yields an empty list.
				if (bs.length == 0) {
					return array;
				}
				try {
					int readL = 0;
					do {
						// Each pass copies the bytes not yet consumed, so the buffer always starts
						// at the current record.
						byte[] bt = new byte[bs.length - readL];
						System.arraycopy(bs, readL, bt, 0, bt.length);
						PEObject pe = new PEObject();
						ByteArrayBuffer buffer = ByteArrayBuffer.wrap(bt);
						byte[] head = new byte[2];
						buffer.get(head);
						int headLength = (head[1] & 0xff)
								| ((head[0] & 0xff) << 8);
						head = null;
						readL += 2;

						head = new byte[headLength];
						buffer.get(head);

						pe.setFilename(new String(head, "utf-8"));

						head = null;

						readL += headLength;

						boolean urlFlag=false;
						boolean contentFlag=false;
						
						byte[] url=new byte[2];
						buffer.get(url);
						int urlLength=((url[1] & 0xff) | ((url[0] & 0xff) << 8));
						url=null;
						readL+=2;
						if(urlLength>0){
							url=new byte[urlLength];
							buffer.get(url);
							pe.setUrl(new String(url,"utf-8"));
							url=null;
							readL+=urlLength;
							urlFlag=true;
						}
						

						

						byte[] contents=new byte[4];
						buffer.get(contents);
						int contentLength=((contents[3] & 0xff) | ((contents[2] & 0xff) << 8) | ((contents[1] & 0xff) << 16)| ((contents[0] & 0xff) << 24));
						contents=null;
						readL+=4;
						
						// Content is written only when present, always through
						// HadoopUtils.createAndGetOutputStream. isappend is not used in this
						// branch.
						if(contentLength>0){
							contents=new byte[contentLength];
							buffer.get(contents);
							
							// write the content to a file in tmpDir
							checkInDir(tmpDir, pe.getFilename());
							DataOutputStream out = HadoopUtils.createAndGetOutputStream(tmpDir
									+ File.separator + pe.getFilename());
							out.write(contents);
							out.flush();
							out.close();
							
							readL+=contentLength;
							contentFlag=true;
							pe.setFile(HadoopUtils.getFile(tmpDir
									+ File.separator + pe.getFilename()));
						}
						

						

						
						if(urlFlag){
							if(contentFlag){
								pe.setPetype(2);
							}else{		
								pe.setPetype(0);
							}
						}else{
							if(contentFlag){
								pe.setPetype(1);
							}else{		
								// A record with neither a url nor content makes the whole call
								// return null, dropping any records already parsed.
								return null;
							}
						}
						
						array.add(pe);
						// The loop ends once every byte of the field has been consumed.
						if (readL >= bs.length) {

							break;
						}

					} while (true);

				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				// A missing attr gives an empty list rather than null.
				return array;
			}
		}

		return array;
	}

	/**
	 * Both paths are made canonical before comparing, and a separator is appended to the base so
	 * that "/tmp/up" does not accept "/tmp/upx/f". For example, name "../x" under "/tmp/up"
	 * resolves to "/tmp/x" and throws.
	 */
	private static void checkInDir(String dir, String name) throws IOException {
		String base = new File(dir + File.separator).getCanonicalPath();
		String target = new File(dir + File.separator + name).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		if (!target.startsWith(base)) {
			throw new IOException("file name outside of " + dir + ": " + name);
		}
	}

	public String getContentString(String attr) {
		try {
			// Decoding is on only when ServerConfig.serverMode is "v1". Any Throwable from this
			// check, such as a null serverMode, falls back to undecoded text.
			return this.getContentString(attr,
					ServerConfig.serverMode.equals("v1"));
		} catch (Throwable t) {
			return this.getContentString(attr, false);
		}

	}

	public String getContentString(String attr, boolean needdecode) {
		return getContentString(attr, needdecode, 0);
	}

	/**
	 * A missing attr or an encoding failure gives null. Memory entries must be byte[], or the cast
	 * throws ClassCastException. Disk entries are read from their "offset:length" position in one
	 * read.
	 */
	public String getContentString(String attr, boolean needdecode, int index) {
		if (storeType == STORED_IN_MEM) {
			if (content.containsKey(attr)) {
				List<Object> list = content.get(attr);
				byte[] bs = (byte[]) list.get(index);
				try {

					String str = new String(bs, "utf-8");
					if (needdecode) {
						// HttpHelper.decode is applied only on request. The raw UTF-8 text is
						// returned otherwise.
						return HttpHelper.decode(str);
					} else {
						return str;
					}
				} catch (UnsupportedEncodingException e) {
					return null;
				}
			} else {
				return null;
			}

		} else {
			if (content.containsKey(attr)) {
				List<Object> list = content.get(attr);
				Object o = list.get(index);
				String pos = "";
				if (o instanceof String) {
					pos = list.get(index) + "";
				} else if (o instanceof FileEntity) {
					FileEntity fe = (FileEntity) list.get(index);
					pos = fe.getValue() + "";
				} else if (o instanceof byte[]) {
					try {
						pos = new String((byte[]) list.get(index), "utf-8");
					} catch (UnsupportedEncodingException e) {
					}
				}

				int offset = Integer.parseInt(pos
						.substring(0, pos.indexOf(":")));
				int length = Integer.parseInt(pos.substring(pos
						.indexOf(":") + 1));
				DataInputStream in = null;
				try {
					in = HadoopUtils.getInputStream(storePositon);
					byte[] buf = new byte[length];
					in.skip(offset);
					// Only end of stream returns null here. A short read still returns the buffer,
					// with zero bytes after what was read.
					if (in.read(buf) == -1) {
						return null;
					} else {
						if (needdecode) {
							return HttpHelper.decode(new String(buf, "utf-8"));
						} else {
							return new String(buf, "utf-8");
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				return null;
			}
		}
		return null;
	}

	public int getContentInt(String attr) {

		return getContentInt(attr, 0);
	}

	/**
	 * In memory the index is ignored: the emptiness check and the parse both use entry 0. An empty
	 * value gives 0, while non-numeric text throws NumberFormatException. Parsing goes through
	 * getContentString(attr), so serverMode decoding applies.
	 */
	public int getContentInt(String attr, int index) {
		if (storeType == STORED_IN_MEM) {
			if (content.containsKey(attr)
					&& getContentBytes(attr).length > 0) {
				return Integer.parseInt(getContentString(attr));
			} else {
				return 0;
			}
		} else {

			if (content.containsKey(attr)) {
				List<Object> list = content.get(attr);
				Object o = list.get(index);
				String pos = "";
				if (o instanceof String) {
					pos = list.get(index) + "";
				} else if (o instanceof FileEntity) {
					FileEntity fe = (FileEntity) list.get(index);
					pos = fe.getValue() + "";
				} else if (o instanceof byte[]) {
					try {
						pos = new String((byte[]) list.get(index), "utf-8");
					} catch (UnsupportedEncodingException e) {
					}
				}
				int offset = Integer.parseInt(pos
						.substring(0, pos.indexOf(":")));
				int length = Integer.parseInt(pos.substring(pos
						.indexOf(":") + 1));
				DataInputStream in = null;
				try {
					in = HadoopUtils.getInputStream(storePositon);
					byte[] buf = new byte[length];
					in.skip(offset);
					if (in.read(buf) == -1) {
						return 0;
					} else {
						// On disk, a missing attr, end of stream or an I/O error gives 0.
						// Non-numeric text still throws.
						return Integer.parseInt(new String(buf, "utf-8"));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				return 0;
			}
		}
		return 0;
	}

	public boolean getContentBoolean(String attr) {
		return getContentBoolean(attr, 0);
	}

	/**
	 * Boolean.parseBoolean returns true only for "true" in any case, so any other text gives
	 * false. In memory the index is ignored and entry 0 is read.
	 */
	public boolean getContentBoolean(String attr, int index) {
		if (storeType == STORED_IN_MEM) {
			if (content.containsKey(attr)) {
				return Boolean.parseBoolean(getContentString(attr));
			} else {
				return false;
			}
		} else {

			if (content.containsKey(attr)) {
				List<Object> list = content.get(attr);
				Object o = list.get(index);
				String pos = "";
				if (o instanceof String) {
					pos = list.get(index) + "";
				} else if (o instanceof FileEntity) {
					FileEntity fe = (FileEntity) list.get(index);
					pos = fe.getValue() + "";
				} else if (o instanceof byte[]) {
					try {
						pos = new String((byte[]) list.get(index), "utf-8");
					} catch (UnsupportedEncodingException e) {
					}
				}
				int offset = Integer.parseInt(pos
						.substring(0, pos.indexOf(":")));
				int length = Integer.parseInt(pos.substring(pos
						.indexOf(":") + 1));
				DataInputStream in = null;
				try {
					in = HadoopUtils.getInputStream(storePositon);
					byte[] buf = new byte[length];
					in.skip(offset);
					if (in.read(buf) == -1) {
						return false;
					} else {
						return Boolean.parseBoolean(new String(buf, "utf-8"));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				return false;
			}
		}
		return false;
	}

	public byte[] getContentBytes(String attr) {
		return getContentBytes(attr, 0);
	}

	/**
	 * In memory the stored array itself is returned, not a copy, so changes to it alter the
	 * package.
	 */
	public byte[] getContentBytes(String attr, int index) {
		if (storeType == STORED_IN_MEM) {
			if (content.containsKey(attr)) {
				List<Object> list = content.get(attr);
				return (byte[]) list.get(index);
			} else {
				return null;
			}
		} else {

			if (content.containsKey(attr)) {
				List<Object> list = content.get(attr);
				Object o = list.get(index);
				String pos = "";
				if (o instanceof String) {
					pos = list.get(index) + "";
				} else if (o instanceof FileEntity) {
					FileEntity fe = (FileEntity) list.get(index);
					pos = fe.getValue() + "";
				} else if (o instanceof byte[]) {
					try {
						pos = new String((byte[]) list.get(index), "utf-8");
					} catch (UnsupportedEncodingException e) {
					}
				}
				int offset = Integer.parseInt(pos
						.substring(0, pos.indexOf(":")));
				int length = Integer.parseInt(pos.substring(pos
						.indexOf(":") + 1));

				DataInputStream in = null;
				try {
					in = HadoopUtils.getInputStream(storePositon);
					in.skip(offset);
					
					//FileEntity
					if (o instanceof FileEntity) {
						byte[] head = new byte[2];
						in.read(head);
						int headLength = ((head[1] & 0xff) | ((head[0] & 0xff) << 8));
						offset = headLength + 8;
						in.skip(offset);
						length = length - headLength - 8;
					}
					
					
					byte[] buf = new byte[length];

					if (in.read(buf) == -1) {
						return null;
					} else {
						return buf;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * In memory the decoded header value is returned. On disk the header's "offset:length" is read
	 * as UTF-8. A missing name gives null.
	 */
	public String getHeaderString(String attr) {
		if (storeType == STORED_IN_MEM) {
			if (header.containsKey(attr)) {
				return header.get(attr);
			} else {
				return null;
			}
		} else {
			if (header.containsKey(attr)) {
				String pos = header.get(attr);
				int offset = Integer.parseInt(pos
						.substring(0, pos.indexOf(":")));
				int length = Integer.parseInt(pos.substring(pos
						.indexOf(":") + 1));
				DataInputStream in = null;
				try {
					in = HadoopUtils.getInputStream(storePositon);
					byte[] buf = new byte[length];
					in.skip(offset);
					if (in.read(buf) == -1) {
						return null;
					} else {
						return new String(buf, "utf-8");
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				return null;
			}
		}
		return null;

	}

	/**
	 * The in-memory header value must be numeric, or NumberFormatException is thrown. On disk, a
	 * missing name, end of stream or an I/O error gives 0.
	 */
	public int getHeaderInt(String attr) {
		if (storeType == STORED_IN_MEM) {
			if (header.containsKey(attr)) {
				return Integer.parseInt(header.get(attr));
			} else {
				return 0;
			}
		} else {
			if (header.containsKey(attr)) {
				String pos = header.get(attr);
				int offset = Integer.parseInt(pos
						.substring(0, pos.indexOf(":")));
				int length = Integer.parseInt(pos.substring(pos
						.indexOf(":") + 1));
				DataInputStream in = null;
				try {
					in = HadoopUtils.getInputStream(storePositon);
					byte[] buf = new byte[length];
					in.skip(offset);
					if (in.read(buf) == -1) {
						return 0;
					} else {
						return Integer.parseInt(new String(buf, "utf-8"));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				return 0;
			}
		}
		return 0;

	}

	public byte[] getHeaderBytes(String attr) {
		return getHeaderBytes(attr, 0);
	}

	/**
	 * In memory the header string is re-encoded as UTF-8 and the index is ignored. The disk branch
	 * looks the name up in the content map, not the header map.
	 */
	public byte[] getHeaderBytes(String attr, int index) {
		if (storeType == STORED_IN_MEM) {
			if (header.containsKey(attr)) {
				try {
					return header.get(attr).getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					return null;
				}
			} else {
				return null;
			}
		} else {
			if (content.containsKey(attr)) {
				List<Object> list = content.get(attr);
				String pos = list.get(index) + "";
				int offset = Integer.parseInt(pos
						.substring(0, pos.indexOf(":")));
				int length = Integer.parseInt(pos.substring(pos
						.indexOf(":") + 1));
				DataInputStream in = null;
				try {
					in = HadoopUtils.getInputStream(storePositon);
					byte[] buf = new byte[length];
					in.skip(offset);
					if (in.read(buf) == -1) {
						return null;
					} else {
						return buf;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Values for an existing key are appended, so duplicate keys accumulate. Strings are stored as
	 * UTF-8 bytes and other values are stored as given. The final put only matters for a newly
	 * created list.
	 */
	public static void PutContent(HashMap<String, List<Object>> content,
			String key, Object value) {
		List<Object> list;
		if (content.containsKey(key)) {
			list = content.get(key);
		} else {
			list = new ArrayList<Object>();
		}
		if (value instanceof String) {
			try {
				list.add(value.toString().getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			list.add(value);
		}
		content.put(key, list);

	}

	public String getStorePositon() {
		return storePositon;
	}

	public void setStorePositon(String storePositon) {
		this.storePositon = storePositon;
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
	}

	public int getTrId() {
		return trId;
	}

	public void setTrId(int trId) {
		this.trId = trId;
	}

	public int getByteposition() {
		return byteposition;
	}

	public void setByteposition(int byteposition) {
		this.byteposition = byteposition;
	}

	/**
	 * The live map is returned, so callers that change it change the package.
	 */
	public HashMap<String, List<Object>> getContent() {
		return content;
	}

	public HashMap<String, String> getHeader() {
		return header;
	}

}
