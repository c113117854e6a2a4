/*
 * Loads the rows of an order page from the iap.xml text. loadOrder drives the work: it sets status
 * 1001, copies the pay code and enabled flag onto the Order, and either builds fixed rows from
 * GlobalConfig or reads the XML. In the file path, the text from "<ProgramId>" up to "<Mark>" is
 * hashed with IdentifyApp.md5, and a pull parse compares the hash with the Mark text while storing
 * Tel and channel in GlobalConfig. A DOM parse then finds the ProductInfo whose decrypted paycode
 * matches and turns it into an OrderDetail. Each failure sets a PurchaseCode status and makes
 * loadOrder return false.
 */
package sms.purchasesdk.cartoon.parse;

import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import sms.purchasesdk.cartoon.PurchaseCode;
import sms.purchasesdk.cartoon.file.IapFileReader;
import sms.purchasesdk.cartoon.util.GlobalConfig;
import sms.purchasesdk.cartoon.util.Logger;
import sms.purchasesdk.cartoon.fingerprint.IdentifyApp;
import sms.purchasesdk.cartoon.order.Order;
import sms.purchasesdk.cartoon.order.OrderDetail;
import sms.purchasesdk.cartoon.ui.OrderItem;

public class IapXmlParser {
    private static final String TAG = IapXmlParser.class.getSimpleName();

    /**
     * Returns 1202 when the Mark text equals expectedMd5, 1204 when it differs, and 1200 when the
     * pull parser or stream throws. Its side effects are that Tel is decrypted into GlobalConfig's
     * phone number and the channel text is stored unchanged.
     */
    private static int parseAndVerify(String ac, String expectedMd5) {
        int v = 1200;
        ArrayList al_finf = new ArrayList();
        try {
            XmlPullParser xp = XmlPullParserFactory.newInstance().newPullParser();
            byte[] ba = ac.getBytes();
            InputStream stream = new ByteArrayInputStream(ba);
            xp.setInput(stream, "utf-8");
            int eventType = xp.getEventType();
            String md5data = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String sTagName = xp.getName();
                        if ("File".equals(sTagName)) {
                            // File attributes are taken by position 0, 1 and 2, not by name, so
                            // their order in the XML matters.
                            String aname = xp.getAttributeValue(0);
                            Logger.debug(TAG, "aname = " + IdentifyApp.decryptPapaya(aname));
                            String asize = xp.getAttributeValue(1);
                            Logger.debug(TAG, "asize = " + IdentifyApp.decryptPapaya(asize));
                            String avalue = xp.getAttributeValue(2);
                            Logger.debug(TAG, "avalue = " + IdentifyApp.decryptPapaya(avalue));

                            Map<String, String> hm_str = new HashMap<String, String>();
                            hm_str.put("name", aname);
                            hm_str.put("size", asize);
                            hm_str.put("value", avalue);
                            al_finf.add(hm_str);

                        } else if ("ProgramId".equals(sTagName)) {
                            // nextText moves the parser to the element's end tag, so the following
                            // next() continues after this element.
                            String s = xp.nextText();
                            Logger.debug(TAG, "aProgramId = " + s);

                        } else if ("Provider".equals(sTagName)) {
                            String s = xp.nextText();
                            Logger.debug(TAG, "aProvider = " + s);

                        } else if ("Tel".equals(sTagName)) {
                            String s = xp.nextText();
                            Logger.debug(TAG, "atel = " + s);
                            GlobalConfig.setPhoneNumber(IdentifyApp.decryptPapaya(s));
                            Logger.debug(TAG, "atel = " + IdentifyApp.decryptPapaya(s));

                        } else if ("Mark".equals(sTagName)) {
                            md5data = xp.nextText();
                            Logger.debug(TAG, "aMark = " + md5data);

                        } else if ("channel".equals(sTagName)) {
                            String s = xp.nextText();
                            Logger.debug(TAG, "achannel = " + s);
                            GlobalConfig.setChannel(s);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;

                    default:
                        break;
                }
                eventType = xp.next();
            }

            // This is an exact, case-sensitive String comparison, so the Mark text must match the
            // hash string character for character.
            if (!md5data.equals(expectedMd5)) {
                Logger.debug(TAG, "md5data error: ");
                v = 1204;
            } else {
                v = 1202;
            }
        } catch (XmlPullParserException e) {
            Logger.error(TAG, "failed to read iap.xml excepiton. ", e);
        } catch (IOException e) {
            Logger.error(TAG, "failed to read iap.xml. io excetion ", e);
        }
        return v;
    }

    /**
     * Returns true on success and leaves status 1001. Failures set 1103 when the file cannot be
     * read or has no sign content, the parseAndVerify code (1200 or 1204) when the hash check
     * fails, and 1209 when no product row is found. The 1209 overwrites the 1210 that
     * parseProductInfo sets when no paycode matches.
     */
    public static Boolean loadOrder(Order order) {

        PurchaseCode.setStatusCode(1001);

        String signContent = null;
        Boolean v = true;
        // The Order's phone number field receives the pay code, not a phone number.
        order.setPhoneNumber(GlobalConfig.getPayCode());
        order.setEnabled(GlobalConfig.isEnabled());

        // In the default-order path the file is never read and no hash check is done.
        if (GlobalConfig.useDefaultOrder()) {
            order.setPage(buildDefaultOrder());
            return v;
        }

        IapFileReader iap_filereader = new IapFileReader();
        String ac = iap_filereader.readIapXml();
        if (ac == null) {
            Logger.debug(TAG, "read iap.xml false ");
            v = false;
            PurchaseCode.setStatusCode(1103);
            return v;
        }
        if (!GlobalConfig.useDefaultOrder()) {
            signContent = extractSignContent(ac);
            if ((signContent == null) || (signContent.trim().length() <= 0)) {
                v = false;
                PurchaseCode.setStatusCode(1103);
                return v;
            }
        }

        if (!GlobalConfig.useDefaultOrder()) {
            Logger.debug(TAG, "md5data signContent MD5 is: " + IdentifyApp.md5(signContent.getBytes()));
            // getBytes uses the platform default charset, so the hash is taken over those bytes.
            int vResult = parseAndVerify(ac, IdentifyApp.md5(signContent.getBytes()));

            if (1202 != vResult) {
                Logger.debug(TAG, "MD5 error: ");
                v = false;
                PurchaseCode.setStatusCode(vResult);
                return v;
            }
        }
        OrderDetail localdt = tryParseProductInfo(
                GlobalConfig.getPayCode(), ac);
        if (localdt == null) {
            v = false;
            PurchaseCode.setStatusCode(1209);
            return v;
        }

        order.setPage(localdt);

        return v;
    }

    /**
     * Returns the text from the start of "<ProgramId>" up to, but not including, "<Mark>", so the
     * Mark element is left out of the hashed content. For example,
     * "<R><ProgramId>7</ProgramId><Mark>x</Mark>" gives "<ProgramId>7</ProgramId>". It returns
     * null without "<ProgramId>"; if "<Mark>" is absent or comes first, substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String extractSignContent(String content) {
        int i = content.indexOf("<ProgramId>");
        int j = content.indexOf("<Mark>");
        if (i < 0) {
            return null;
        }
        String str = content.substring(i, j);
        Logger.debug(TAG, "md5data signContent is: " + str);
        Logger.debug(TAG, "md5data signContentlength  is: " + str.length());
        str.trim();
        str.replace(" ", "");
        return str;
    }

    /**
     * Turns the parser, SAX and IO exceptions into a null result after printing the stack trace;
     * other runtime exceptions pass through.
     */
    private static OrderDetail tryParseProductInfo(String payCode,
                                                   String ac) {
        List ls_fi = new ArrayList();
        IapFileReader fileReader = new IapFileReader();
        ls_fi.add(fileReader);
        OrderDetail ls_val = null;
        try {
            ls_val = parseProductInfo(payCode, ac);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ls_val;
    }

    /**
     * Takes the num-th element with that tag name anywhere below element and decrypts its first
     * child's text, or passes null when the element is empty. The tag must exist, because item
     * returns null otherwise and the next call throws NullPointerException. Only "Provider" and
     * "AppName" fill in the item; any other tag yields a blank OrderItem.
     */
    private static OrderItem readInfoItem(Element element, String value, int num) {
        NodeList nodes = element.getElementsByTagName(value);
        Element itemElement = (Element) nodes.item(num);
        String s = IdentifyApp.decryptPapaya(itemElement.getFirstChild() != null ? itemElement
                .getFirstChild().getNodeValue() : null);
        OrderItem oi = new OrderItem();
        if (value.equals("Provider")) {
            oi.id = "provider";
            oi.key = "提供商:";
            oi.mValue = s;
        } else {
            if (value.equals("AppName")) {
                oi.id = "appname";
                oi.key = "应用名称:";
                oi.mValue = s;
            }
        }
        return oi;
    }

    /**
     * The shown amount is price times GlobalConfig's rate with "元" appended, e.g. rate 1 and price
     * 2.5 give "2.5元". The label text itself serves as both the list entry and the map key.
     */
    private static void addTotalPrice(OrderDetail ls_val, float price) {
        OrderItem oi = new OrderItem();
        oi.id = "totalprice";
        oi.key = "支付金额:";
        oi.mValue = (GlobalConfig.getPriceRate() * price + "元");
        oi.color = -39424;
        ls_val.addItem(oi.key);
        ls_val.putItem(oi.key, oi);

    }

    /**
     * Builds four fixed rows: app name, provider, total price and customer service phone. The
     * provider row also shows the app name, and the total is 0.1 times the price rate. The first
     * two labels end in a full-width colon and the last two in an ASCII colon, so they are
     * distinct keys.
     */
    private static OrderDetail buildDefaultOrder() {
        OrderDetail localdt = new OrderDetail();
        String phoneno = GlobalConfig.getPhoneNumber();
        localdt.setServicePhone(phoneno);
        OrderItem oi = new OrderItem();
        oi.id = "appname";
        oi.key = "应用名称：";
        oi.mValue = ("" + GlobalConfig.getAppName());
        oi.color = Color.BLACK;
        localdt.addItem(oi.key);
        localdt.putItem(oi.key, oi);

        OrderItem oi_pv = new OrderItem();
        oi_pv.id = "provider";
        oi_pv.key = "提供商：";
        oi_pv.mValue = ("" + GlobalConfig.getAppName());
        oi_pv.color = Color.BLACK;
        localdt.addItem(oi_pv.key);
        localdt.putItem(oi_pv.key, oi_pv);


        oi = new OrderItem();
        oi.id = "totalprice";
        oi.key = "支付金额:";
        oi.mValue = (GlobalConfig.getPriceRate() * 0.1D + "元");
        oi.color = -39424;
        localdt.addItem(oi.key);
        localdt.putItem(oi.key, oi);

        oi = new OrderItem();
        oi.id = "customservice";
        oi.key = "客服电话:";
        oi.mValue = GlobalConfig.getPhoneNumber();
        oi.color = Color.BLACK;
        localdt.addItem(oi.key);
        localdt.putItem(oi.key, oi);
        return localdt;
    }

    /**
     * Parses the XML with DOM and adds the appname and provider rows under the keys "appname" and
     * "provider". The i-th "paycode" element in document order is paired with the i-th
     * ProductInfo, which assumes one paycode per ProductInfo in the same order. The first
     * decrypted paycode that equals payCode wins and returns. Its rows are followed by the total
     * price and customer service rows. If nothing matches, status 1210 is set and null is
     * returned.
     */
    private static OrderDetail parseProductInfo(String payCode,
                                                String xml) throws IOException, ParserConfigurationException,
            SAXException {

        Logger.debug(TAG, "enter parseProductInfo");
        OrderDetail localdt = null;

        localdt = new OrderDetail();

        ByteArrayInputStream inputStream = new ByteArrayInputStream(
                xml.getBytes());
        DocumentBuilderFactory factory = DocumentBuilderFactory
                .newInstance();
        DocumentBuilder builder = factory
                .newDocumentBuilder();
        Document document = builder
                .parse(inputStream);
        Element root = document.getDocumentElement();
        OrderItem infoItem = readInfoItem(root, "AppName", 0);
        localdt.putItem("appname", infoItem);
        localdt.addItem("appname");

        infoItem = readInfoItem(root, "Provider", 0);
        localdt.putItem("provider", infoItem);
        localdt.addItem("provider");
        String sPhonenum = GlobalConfig.getPhoneNumber();

        localdt.setServicePhone(sPhonenum);

        NodeList productInfos = root
                .getElementsByTagName("ProductInfo");
        // getElementsByTagName searches the whole tree, so nested ProductInfo or paycode elements
        // also count in this pairing.
        for (int i = 0; i < productInfos.getLength(); i++) {
            String s = "paycode";
            NodeList payCodes = root.getElementsByTagName(s);
            Element payCodeElement = (Element) payCodes.item(i);

            s = payCodeElement.getFirstChild() != null ? payCodeElement
                    .getFirstChild().getNodeValue() : null;

            s = IdentifyApp.decryptPapaya(s);

            Logger.debug(TAG, "paycode =" + s);
            Logger.debug(TAG, "apaycode =" + payCode);

            if (!s.equals(payCode)) {
                continue;
            }

            NodeList productInfoNodes = root
                    .getElementsByTagName("ProductInfo");
            Element productInfo = (Element) productInfoNodes.item(i);
            NodeList itemNodes = productInfo.getElementsByTagName("Item");
            Logger.debug(TAG, "nodes.getLength() = " + itemNodes.getLength());
            float price = 0.0F;
            for (int j = 0; j < itemNodes.getLength(); j++) {
                Element itemElement = (Element) itemNodes.item(j);
                String s1 = itemElement.getAttribute("id");
                String s2 = itemElement.getAttribute("name");
                String s3 = itemElement.getAttribute("value");

                Logger.debug(TAG, "id = " + s1);
                Logger.debug(TAG, "name = " + s2);
                Logger.debug(TAG, "value = " + s3);

                OrderItem itemInfo = new OrderItem();
                itemInfo.id = IdentifyApp.decryptPapaya(s1);
                itemInfo.key = (IdentifyApp.decryptPapaya(s2) + ":");
                itemInfo.mValue = IdentifyApp.decryptPapaya(s3);
                Logger.debug(TAG, "info.mID = " + itemInfo.id);
                Logger.debug(TAG, "info.mKey = " + itemInfo.key);
                Logger.debug(TAG, "info.mValue = " + itemInfo.mValue);

                // A price such as "250分" loses its 分 suffix and gives 250, shown as "2.5元" with
                // price 2.5. A value that is still not an integer throws NumberFormatException,
                // which tryParseProductInfo does not catch.
                if (itemInfo.id.equals("itemprice")) {
                    s = itemInfo.mValue.replace("分", "");
                    Integer priceValue = new Integer(s);
                    itemInfo.mValue = (priceValue.floatValue() / 100.0F + "元");
                    price = priceValue.floatValue() / 100.0F;
                    Logger.debug(TAG, "Price = " + itemInfo.mValue);
                }
                if (itemInfo.id.equals("totalprice")) {
                    itemInfo.color = -39424;
                } else {
                    itemInfo.color = Color.BLACK;
                }

                // Only an item whose decrypted name, not its id, is "totalprice" is added to the
                // page; the rest are only logged.
                String key = IdentifyApp.decryptPapaya(s2);
                if (key.equals("totalprice")) {
                    localdt.addItem(itemInfo.key);
                    localdt.putItem(itemInfo.key, itemInfo);
                }
            }
            // price holds the last itemprice seen in this ProductInfo, or 0 if there was none, so
            // the added total can read "0.0元" times the rate.
            addTotalPrice(localdt, price);
            addCustomService(localdt);
            return localdt;
        }
        PurchaseCode.setStatusCode(1210);
        return null;
    }

    /**
     * Adds the phone row only when GlobalConfig holds a non-blank phone number, which
     * parseAndVerify sets from the Tel element; otherwise the page has no customer service row.
     */
    private static void addCustomService(OrderDetail localdt) {

        OrderItem infoItem = new OrderItem();
        infoItem.id = "customservice";
        infoItem.key = "客服电话:";
        String phonenum = GlobalConfig.getPhoneNumber();
        Logger.debug(TAG, "v Global.getPhonenum() is: " + phonenum);
        if ((phonenum == null) || (phonenum.trim().length() <= 0)) {
            return;
        }

        Logger.debug(TAG, "v Global.getPhonenum() is 1: " + phonenum);
        infoItem.mValue = ("" + phonenum);
        infoItem.color = Color.BLACK;
        localdt.addItem(infoItem.key);
        localdt.putItem(infoItem.key, infoItem);
    }

}
