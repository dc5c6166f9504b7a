/*
 * Parses an XML file whose root element holds version, pluginVersion and core attributes, and
 * keeps the three values for the getters. parse must run first; before that the getters return
 * null. An absent attribute reads as an empty string, which is how DOM getAttribute behaves.
 */
package cn.uc.paysdk.xml;

import cn.uc.paysdk.common.security.StreamUtil;

import org.w3c.dom.Element;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * entry.xml解析: &lt;entry version="" pluginVersion="" core="核心模块类名"/&gt;
 */
public class EntryXmlParser {

    private String version;
    private String pluginVersion;
    private String coreClass;

    public void parse(String filePath) throws Exception {
        InputStream is = new FileInputStream(filePath);
        try {
            parse(is);
        } finally {
            // The file stream is closed even when parsing throws.
            StreamUtil.close(is);
        }
    }

    public void parse(InputStream is) throws Exception {
        Element root = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(is).getDocumentElement();
        version = root.getAttribute("version");
        pluginVersion = root.getAttribute("pluginVersion");
        coreClass = root.getAttribute("core");
    }

    /**
     * SDK版本
     */
    public String getVersion() {
        return version;
    }

    /**
     * 插件版本
     */
    public String getPluginVersion() {
        return pluginVersion;
    }

    /**
     * 核心模块类名
     */
    public String getCoreClass() {
        return coreClass;
    }
}
