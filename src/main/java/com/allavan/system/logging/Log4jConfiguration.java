package com.allavan.system.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 一个log4j XML配置文件及其描述模型：reload把文件读入模型，save把模型写回文件，apply按文件和模型重新配置日志仓库。
 * 模型描述各日志的级别，文件的其余内容原样保留。
 */
public class Log4jConfiguration {

    /** 模型中根日志的名称。 */
    public static final String ROOT = "root";

    /**
     * Fixed at creation; create accepts only an existing regular file.
     */
    private final String logConfigFileName;

    private Log4jConfigModel logConfigModel;

    private Log4jConfiguration(String logConfigFileName) {
        this.logConfigFileName = logConfigFileName;
    }

    /**
     * 文件不存在时返回null。
     */
    public static Log4jConfiguration create(String file) {
        // A null path or a directory also yields null.
        return file != null && new File(file).isFile() ? new Log4jConfiguration(file) : null;
    }

    public String getLogConfigFileName() {
        return logConfigFileName;
    }

    public Log4jConfigModel getLogConfigModel() {
        return logConfigModel;
    }

    public void setLogConfigModel(Log4jConfigModel logConfigModel) {
        this.logConfigModel = logConfigModel;
    }

    /**
     * 把文件中根日志和各日志的级别读入当前模型（就地填充）。
     */
    public void reload() {
        Map<String, String> levels = logConfigModel.getLevels();
        // Cleared first so loggers removed from the file drop out of the model; a logger with no
        // level element maps to null, meaning it inherits.
        levels.clear();
        // Entries follow file order; a repeated name keeps its first position but takes the last
        // element's level.
        for (Map.Entry<String, Element> entry : loggers(parse()).entrySet()) {
            Element level = levelElement(entry.getValue());
            levels.put(entry.getKey(), level == null ? null : level.getAttribute("value"));
        }
    }

    public void save() {
        Document doc = toDocument();
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The declaration is written by hand below so it always states UTF-8, matching the
            // writer's encoding.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            // Carries the DOCTYPE's system id into the output, since a DOM serialized by the
            // transformer does not otherwise keep it.
            if (doc.getDoctype() != null) {
                transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doc.getDoctype().getSystemId());
            }
            // Overwrites the file in place, and the writer is closed in finally even if transform
            // fails; any failure surfaces as IllegalStateException.
            Writer out = new OutputStreamWriter(new FileOutputStream(logConfigFileName), "UTF-8");
            try {
                out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                transformer.transform(new DOMSource(doc), new StreamResult(out));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot save log configuration " + logConfigFileName, e);
        }
    }

    /**
     * 清除仓库原有的配置，再按文件和模型配置（不更新文件）。
     */
    public void apply(LogRepository repository) {
        Document doc = toDocument();
        // Reset first so appenders and levels from the earlier configuration do not linger
        // alongside the new ones.
        repository.getLoggerRepository().resetConfiguration();
        // Configures from the merged in-memory tree; the file on disk is not changed.
        new DOMConfigurator().doConfigure(doc.getDocumentElement(), repository.getLoggerRepository());
    }

    private Document parse() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // This Xerces feature stops the external DTD from being loaded, so parsing does not
            // need the referenced DTD file.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return factory.newDocumentBuilder().parse(new File(logConfigFileName));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read log configuration " + logConfigFileName, e);
        }
    }

    /**
     * 文件内容，其中的级别按模型改写；模型中有而文件中没有的日志加在根日志之前。
     */
    private Document toDocument() {
        Document doc = parse();
        Map<String, Element> loggers = loggers(doc);
        if (logConfigModel == null) {
            return doc;
        }
        for (Map.Entry<String, String> entry : logConfigModel.getLevels().entrySet()) {
            Element logger = loggers.get(entry.getKey());
            if (logger == null) {
                // A null level for a logger the file lacks needs no element, so nothing is added.
                if (entry.getValue() == null) {
                    continue;
                }
                // Example: model entry com.x=DEBUG, absent from the file, creates <logger
                // name="com.x"><level value="DEBUG"/></logger> before <root>; the ROOT key creates
                // a bare <root> element instead.
                logger = doc.createElement(ROOT.equals(entry.getKey()) ? "root" : "logger");
                if (!ROOT.equals(entry.getKey())) {
                    logger.setAttribute("name", entry.getKey());
                }
                // With no root element in the file the reference node is null, and insertBefore
                // then appends at the end.
                doc.getDocumentElement().insertBefore(logger, loggers.get(ROOT));
                // The newline and indent keep the next element on its own line in the saved file.
                doc.getDocumentElement().insertBefore(doc.createTextNode("\n  "), loggers.get(ROOT));
            }
            Element level = levelElement(logger);
            // A null level removes the level element so the logger inherits; a non-null level
            // overwrites the existing element or creates one as the first child.
            if (entry.getValue() == null) {
                if (level != null) {
                    logger.removeChild(level);
                }
            } else {
                if (level == null) {
                    level = doc.createElement("level");
                    // For an empty element getFirstChild is null, and insertBefore then appends.
                    logger.insertBefore(level, logger.getFirstChild());
                }
                level.setAttribute("value", entry.getValue());
            }
        }
        return doc;
    }

    /**
     * 文件中的root、logger和category元素，按日志名。
     */
    private static Map<String, Element> loggers(Document doc) {
        Map<String, Element> loggers = new LinkedHashMap<String, Element>();
        // Only direct children of the document element are scanned; category, log4j's older name
        // for logger, is keyed by its name attribute just like logger.
        for (Node node = doc.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
            String tag = node.getNodeName();
            if ("root".equals(tag)) {
                loggers.put(ROOT, (Element) node);
            } else if ("logger".equals(tag) || "category".equals(tag)) {
                loggers.put(((Element) node).getAttribute("name"), (Element) node);
            }
        }
        return loggers;
    }

    private static Element levelElement(Element logger) {
        for (Node node = logger.getFirstChild(); node != null; node = node.getNextSibling()) {
            // priority is accepted as the older equivalent of level, and the first matching child
            // wins.
            if (node instanceof Element && ("level".equals(node.getNodeName()) || "priority".equals(node.getNodeName()))) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * 日志配置的描述模型：日志名到级别（null表示继承上级），根日志名为ROOT。
     */
    public static class Log4jConfigModel implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Insertion-ordered, so loggers the file lacks are added to it in the order they were put
         * here; the getter returns this live map, which reload fills.
         */
        private final Map<String, String> levels = new LinkedHashMap<String, String>();

        public Map<String, String> getLevels() {
            return levels;
        }
    }
}
