/*
 * Builds, stores, reopens and parses a small XML catalog of modules, each holding a list of items.
 * pullXMLCreate fills three fixed modules with two items each and writes them with an
 * XmlSerializer, using tag names supplied by the caller. It then stores the text through savedXML
 * and returns it. readXML reopens such a file from the same private storage. The two static
 * pullXMLResolve overloads walk parser events and rebuild the module list, but they match the
 * literal tag names fs, f, fis, fi and the field names, so a round trip only works when the
 * caller's names equal those.
 */
package com.garnorio.xml;

import android.content.Context;
import android.util.Xml;

import com.garnorio.base.BaseFunBean;
import com.garnorio.base.BaseFunItem;
import com.garnorio.util.AndroidUtil;
import com.garnorio.util.Constant;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Android XML  PULL区
 */
public class XMLPull {

	/**
	 * Used by savedXML and readXML for private file access; set once in the constructor and never
	 * checked for null.
	 */
	private Context mContext = null;

	public XMLPull(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 组装要输出的XML文件<br>
	 * <p>
	 * 例如:<br>
	 * &lt;fs> <br>
	 * &lt;f><br>
	 * &lt;id>001&lt;/id><br>
	 * &lt;des>模块昵称&lt;/des><br>
	 * &lt;fis><br>
	 * &lt;fi><br>
	 * &lt;code>fi004&lt;/code><br>
	 * &lt;name>生活信息&lt;/name> <br>
	 * &lt;icon>作文辅导&lt;/icon> <br>
	 * &lt;typeId>1&lt;/typeId> <br>
	 * &lt;isShow>true&lt;/isShow> <br>
	 * &lt;/fi> <br>
	 * &lt;/fis> <br>
	 * &lt;/f> <br>
	 * &lt;/fs> <br>
	 * </p>
	 * 
	 * @param context
	 *            Android 上下文
	 * @param basefunarray
	 *            XML解析需要使用的Node名称
	 */
	public String pullXMLCreate(Context context, String[] basefunarray) {

		// Fixed name, so each call overwrites the previous output; passing the same name to
		// readXML opens it again.
		String fileName = "myPullXML.xml";

		StringWriter xmlWriter = new StringWriter();

		// Sample data: three modules with ids 001, 002 and 003, each with two items whose typeId
		// is "1" and "2", code "code", an empty icon and isShow true, giving 3 f elements with 2
		// fi each.
		ArrayList<BaseFunBean> baseFunBeanList = new ArrayList<BaseFunBean>();

		ArrayList<BaseFunItem> baseFunItemOneList = new ArrayList<BaseFunItem>();
		BaseFunItem baseFunItemOne_1 = new BaseFunItem("code",
				"functionName1", "", "1", true);
		baseFunItemOneList.add(baseFunItemOne_1);
		BaseFunItem baseFunItemOne_2 = new BaseFunItem("code",
				"functionName2", "", "2", true);
		baseFunItemOneList.add(baseFunItemOne_2);
		BaseFunBean baseFunBeanOne = new BaseFunBean(context, "001", "模块9",
				baseFunItemOneList);
		baseFunBeanList.add(baseFunBeanOne);

		ArrayList<BaseFunItem> baseFunItemTwoList = new ArrayList<BaseFunItem>();
		BaseFunItem baseFunItemTwo_1 = new BaseFunItem("code",
				"functionName1", "", "1", true);
		baseFunItemTwoList.add(baseFunItemTwo_1);
		BaseFunItem baseFunItemTwo_2 = new BaseFunItem("code",
				"functionName2", "", "2", true);
		baseFunItemTwoList.add(baseFunItemTwo_2);
		BaseFunBean baseFunBeanTwo = new BaseFunBean(context, "002", "模块10",
				baseFunItemTwoList);
		baseFunBeanList.add(baseFunBeanTwo);

		ArrayList<BaseFunItem> baseFunItemThreeList = new ArrayList<BaseFunItem>();
		BaseFunItem baseFunItemThree_1 = new BaseFunItem("code",
				"functionName1", "", "1", true);
		baseFunItemThreeList.add(baseFunItemThree_1);
		BaseFunItem baseFunItemThree_2 = new BaseFunItem("code",
				"functionName2", "", "2", true);
		baseFunItemThreeList.add(baseFunItemThree_2);
		BaseFunBean baseFunBeanThree = new BaseFunBean(context, "003", "模块11",
				baseFunItemThreeList);
		baseFunBeanList.add(baseFunBeanThree);

		try {
			// The indices of basefunarray are used as follows: 0 root, 1 module, 2 id, 3 des, 4
			// item list, 5 item, 6 code, 7 name, 8 icon, 9 typeId, 10 isShow. A shorter array
			// throws ArrayIndexOutOfBoundsException, which the last catch absorbs, leaving partial
			// text in the writer.
			XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance()
					.newSerializer();

			xmlSerializer.setOutput(xmlWriter);

			// Indentation must be set before startDocument; if the serializer rejects the feature,
			// the exception skips all output below.
			xmlSerializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			// Writes the XML declaration with utf-8 encoding and no standalone attribute.
			xmlSerializer.startDocument("utf-8", null);

			xmlSerializer.startTag("", basefunarray[0]);

			int lenth = baseFunBeanList.size();

			for (int i = 0; i < lenth; i++) {

				BaseFunBean baseFunBean = baseFunBeanList.get(i);

				xmlSerializer.startTag("", basefunarray[1]);
				xmlSerializer.startTag("", basefunarray[2]);
				xmlSerializer.text(baseFunBean.getId());
				xmlSerializer.endTag("", basefunarray[2]);
				xmlSerializer.startTag("", basefunarray[3]);
				xmlSerializer.text(baseFunBean.getDes());
				xmlSerializer.endTag("", basefunarray[3]);

				xmlSerializer.startTag("", basefunarray[4]);

				int listLenth = baseFunBean.getBaseFunItem().size();

				for (int j = 0; j < listLenth; j++) {

					BaseFunItem baseFunItem = baseFunBean.getBaseFunItem()
							.get(j);

					xmlSerializer.startTag("", basefunarray[5]);

					xmlSerializer.startTag("", basefunarray[6]);
					xmlSerializer.text(baseFunItem.getCode());
					xmlSerializer.endTag("", basefunarray[6]);

					xmlSerializer.startTag("", basefunarray[7]);
					xmlSerializer.text(baseFunItem.getName());
					xmlSerializer.endTag("", basefunarray[7]);

					xmlSerializer.startTag("", basefunarray[8]);
					xmlSerializer.text(baseFunItem.getIcon());
					xmlSerializer.endTag("", basefunarray[8]);

					xmlSerializer.startTag("", basefunarray[9]);
					xmlSerializer.text(baseFunItem.getTypeId());
					xmlSerializer.endTag("", basefunarray[9]);

					xmlSerializer.startTag("", basefunarray[10]);
					// Written as "true" or "false", which the parser turns back into a boolean
					// with Boolean.parseBoolean.
					xmlSerializer.text(String.valueOf(baseFunItem.isShow()));
					xmlSerializer.endTag("", basefunarray[10]);

					xmlSerializer.endTag("", basefunarray[5]);
				}

				xmlSerializer.endTag("", basefunarray[4]);

				xmlSerializer.endTag("", basefunarray[1]);

			}

			xmlSerializer.endTag("", basefunarray[0]);

			// Closes any open tags and flushes, so the writer holds the full document only after
			// this call.
			xmlSerializer.endDocument();

		} catch (XmlPullParserException e) {

			// On any failure the writer keeps whatever was serialized so far, and that partial
			// text is still saved and returned below.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

		// Runs even after a failure, so a truncated or empty document can replace the stored file.
		savedXML(fileName, xmlWriter.toString());

		return xmlWriter.toString();
	}

	/**
	 * 解析XML文本，返回应用模块名称(昵称) ArrayList
	 * 
	 * @param stream
	 *            应用模块名称(昵称)流
	 */
	public static ArrayList<BaseFunBean> pullXMLResolve(Context context,
			InputStream stream) {

		// Parse state lives in locals: the current module, the current item list and item, and
		// ele, the name of the latest leaf start tag.
		ArrayList<BaseFunBean> baseFunBeanList = null;
		ArrayList<BaseFunItem> baseFunItemList = null;
		BaseFunBean baseFunBean = null;
		BaseFunItem baseFunItem = null;
		StringBuffer xmlHeader = null;

		try {
			// 由android.util.Xml创建一个XmlPullParser实例
			XmlPullParser xpp = Xml.newPullParser();

			// 设置输入流 并指明编码方式
			xpp.setInput(stream, "UTF-8");

			// 产生第一个事件
			int eventType = xpp.getEventType();

			String ele = null;

			while (XmlPullParser.END_DOCUMENT != eventType) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The list exists only once START_DOCUMENT is seen; a freshly set input
					// reports that event first, so the list is ready before any module closes.
					baseFunBeanList = new ArrayList<BaseFunBean>();
					xmlHeader = new StringBuffer();
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("fs")) {
						// Only the root name is recorded, and only for the debug log below.
						xmlHeader.append(xpp.getName()).append("\t\t");
					} else if (xpp.getName().equals("f")) {
						// Each f start tag begins a new module, whose id and des are filled by
						// later TEXT events.
						baseFunBean = new BaseFunBean(context);
					} else if (xpp.getName().equals("fis")) {
						baseFunItemList = new ArrayList<BaseFunItem>();
					} else if (xpp.getName().equals("fi")) {
						baseFunItem = new BaseFunItem();
					} else {
						// Any unlisted tag becomes the target field, so the next TEXT event is
						// routed to the matching setter.
						ele = xpp.getName();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("fi".equals(xpp.getName())) {
						baseFunItemList.add(baseFunItem);
					} else if ("fis".equals(xpp.getName())) {
						baseFunBean.setBaseFunItem(baseFunItemList);
					} else if ("f".equals(xpp.getName())) {
						baseFunBeanList.add(baseFunBean);
					}
					// Clearing on every end tag means indentation whitespace between elements,
					// such as the newline after </id>, is ignored instead of overwriting a field.
					// An element with no text gets no setter call.
					ele = null;
					break;
				case XmlPullParser.TEXT:
					// Unknown leaf tags fall through all branches and their text is dropped.
					if ("id".equals(ele)) {
						baseFunBean.setId(xpp.getText());
					} else if ("des".equals(ele)) {
						baseFunBean.setDes(xpp.getText());
					} else if ("code".equals(ele)) {
						baseFunItem.setCode(xpp.getText());
					} else if ("name".equals(ele)) {
						baseFunItem.setName(xpp.getText());
					} else if ("icon".equals(ele)) {
						baseFunItem.setIcon(xpp.getText());
					} else if ("typeId".equals(ele)) {
						baseFunItem.setTypeId(xpp.getText());
					} else if ("isShow".equals(ele)) {
						baseFunItem.setShow(Boolean.parseBoolean(xpp.getText()));
					}
					break;
				default:
					break;
				}
				// 如果xml没有结束，则导航到下一个事件
				eventType = xpp.next();
			}

			// Rebuilds a log string from the root name followed by each module's toString.
			if (Constant.DEBUG) {
				// 用节点信息组装成文档作为Log输出用
				StringWriter xmlWriter = new StringWriter();

				xmlWriter.append(xmlHeader);

				int lenth = baseFunBeanList.size();

				for (int i = 0; i < lenth; i++) {
					xmlWriter.append(baseFunBeanList.get(i).toString());
				}
				AndroidUtil.Log(xmlWriter.toString());
			}

		} catch (XmlPullParserException e) {
			AndroidUtil.Log(e);
		} catch (Exception e) {
			AndroidUtil.Log(e);
		}

		return baseFunBeanList;
	}

	/**
	 * 解析XML文本，返回应用模块名称(昵称) ArrayList
	 * 
	 * @param xpp
	 *            应用模块名称(昵称)
	 */
	public static ArrayList<BaseFunBean> pullXMLResolve(Context context,
			XmlPullParser xpp) {

		// Uses the same event walk as the stream overload, but the caller supplies the parser. It
		// must still be positioned at START_DOCUMENT: otherwise the list is never created, adding
		// a module throws NullPointerException, the catch logs it, and null is returned.
		ArrayList<BaseFunBean> baseFunBeanList = null;
		ArrayList<BaseFunItem> baseFunItemList = null;
		BaseFunBean baseFunBean = null;
		BaseFunItem baseFunItem = null;
		StringBuffer xmlHeader = null;

		try {
			// 产生第一个事件
			int eventType = xpp.getEventType();

			String ele = null;

			// Advances with next(), which consumes the caller's parser up to END_DOCUMENT.
			while (XmlPullParser.END_DOCUMENT != eventType) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					baseFunBeanList = new ArrayList<BaseFunBean>();
					xmlHeader = new StringBuffer();
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("fs")) {
						xmlHeader.append(xpp.getName()).append("\t\t");
					} else if (xpp.getName().equals("f")) {
						baseFunBean = new BaseFunBean(context);
					} else if (xpp.getName().equals("fis")) {
						baseFunItemList = new ArrayList<BaseFunItem>();
					} else if (xpp.getName().equals("fi")) {
						baseFunItem = new BaseFunItem();
					} else {
						ele = xpp.getName();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("fi".equals(xpp.getName())) {
						baseFunItemList.add(baseFunItem);
					} else if ("fis".equals(xpp.getName())) {
						baseFunBean.setBaseFunItem(baseFunItemList);
					} else if ("f".equals(xpp.getName())) {
						baseFunBeanList.add(baseFunBean);
					}
					ele = null;
					break;
				case XmlPullParser.TEXT:
					if ("id".equals(ele)) {
						baseFunBean.setId(xpp.getText());
					} else if ("des".equals(ele)) {
						baseFunBean.setDes(xpp.getText());
					} else if ("code".equals(ele)) {
						baseFunItem.setCode(xpp.getText());
					} else if ("name".equals(ele)) {
						baseFunItem.setName(xpp.getText());
					} else if ("icon".equals(ele)) {
						baseFunItem.setIcon(xpp.getText());
					} else if ("typeId".equals(ele)) {
						baseFunItem.setTypeId(xpp.getText());
					} else if ("isShow".equals(ele)) {
						baseFunItem.setShow(Boolean.parseBoolean(xpp.getText()));
					}
					break;
				default:
					break;
				}
				// 如果xml没有结束，则导航到下一个事件
				eventType = xpp.next();
			}

			if (Constant.DEBUG) {
				// 用节点信息组装成文档作为Log输出用
				StringWriter xmlWriter = new StringWriter();

				xmlWriter.append(xmlHeader);

				int lenth = baseFunBeanList.size();

				for (int i = 0; i < lenth; i++) {
					xmlWriter.append(baseFunBeanList.get(i).toString());
				}
				AndroidUtil.Log(xmlWriter.toString());
			}

		} catch (XmlPullParserException e) {
			AndroidUtil.Log(e);
		} catch (Exception e) {
			AndroidUtil.Log(e);
		}

		// The returned list holds the modules whose f end tag was reached, in document order.
		return baseFunBeanList;
	}

	/**
	 * 将XML文本写入应用私有目录下的指定文件
	 */
	private void savedXML(String fileName, String xml) {

		// Writes into app-private storage, replacing any file of that name.
		try {

			FileOutputStream fos = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);

			// Uses the platform default charset, which is UTF-8 on Android; this matches the utf-8
			// declaration and the UTF-8 input the parser expects.
			byte[] buffer = xml.getBytes();

			fos.write(buffer);

			fos.close();
		} catch (FileNotFoundException e) {
			AndroidUtil.Log(e);
		} catch (IOException e) {
			AndroidUtil.Log(e);
		} catch (Exception e) {
			// Failures are only logged, so the caller of pullXMLCreate cannot tell whether the
			// file was written.
			AndroidUtil.Log(e);
		}
	}

	/**
	 * 读取XML文件
	 * 
	 * @param fileName
	 *            xml文件名
	 */
	public InputStream readXML(String fileName) {
		FileInputStream fin = null;
		try {
			// Returns null when the file is missing or cannot be opened; the caller must check for
			// null and close the stream it receives.
			fin = mContext.openFileInput(fileName);
		} catch (FileNotFoundException e) {
			AndroidUtil.Log(e);
		} catch (Exception e) {
			AndroidUtil.Log(e);
		}
		return fin;
	}

}
