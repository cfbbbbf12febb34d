/*
 * Loads and saves an XML configuration file. It is organised as modules that hold groups, and
 * groups that hold key/value entries. initConfiguration reads only the direct children at each
 * level into insertion-ordered maps, and save rebuilds the whole document from those maps and
 * overwrites the file. Module, Group and Value mirror the three element levels. Values are
 * immutable, so every change replaces a Value, and reads and writes go through names at each
 * level.
 */
package com.allavan.infra.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 一个XML配置文件：
 * <pre>
 * &lt;configuration&gt;
 *   &lt;module name="Mail" handler="com.allavan.common.mail.mbean.MailConfigHandler"&gt;
 *     &lt;group name="Default"&gt;&lt;configValue key="Host"&gt;localhost&lt;/configValue&gt;&lt;/group&gt;
 *   &lt;/module&gt;
 * &lt;/configuration&gt;
 * </pre>
 * 模块的handler属性指出由哪个配置处理器管理该模块。
 */
public class Configuration {

    /**
     * Absolute path recorded by initConfiguration, so save writes to the same file even if the
     * working directory changes.
     */
    private final String fileLocation;

    /**
     * Insertion-ordered by module name; a repeated name replaces the earlier module but keeps its
     * position.
     */
    private final Map<String, Module> modules = new LinkedHashMap<String, Module>();

    private Configuration(String fileLocation) {
        this.fileLocation = fileLocation;
    }

    /**
     * 读取配置文件，文件不存在或不能解析时返回null。
     */
    public static Configuration initConfiguration(String fileLocation) {
        // A null path, a missing file or a directory gives null before any parsing starts.
        if (fileLocation == null || !new File(fileLocation).isFile()) {
            return null;
        }
        try {
            // Any parse or I/O error is caught below and also gives null, so callers cannot tell a
            // broken file from a missing one.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileLocation));
            Configuration config = new Configuration(new File(fileLocation).getAbsolutePath());
            for (Element moduleElement : children(doc.getDocumentElement(), "module")) {
                // getAttribute returns an empty string when the attribute is missing, so an
                // unnamed module is stored under "".
                Module module = new Module(moduleElement.getAttribute("name"));
                // hasAttribute keeps "no handler" as null rather than "", so save omits the
                // attribute instead of writing handler="".
                module.handler = moduleElement.hasAttribute("handler") ? moduleElement.getAttribute("handler") : null;
                for (Element groupElement : children(moduleElement, "group")) {
                    // addGroup returns an existing group, so two group elements with the same name
                    // merge into one group.
                    Group group = module.addGroup(groupElement.getAttribute("name"));
                    for (Element valueElement : children(groupElement, "configValue")) {
                        // getTextContent includes text from nested elements and is not trimmed; a
                        // repeated key keeps the last value.
                        group.setValue(valueElement.getAttribute("key"), valueElement.getTextContent());
                    }
                }
                config.modules.put(module.getName(), module);
            }
            return config;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only direct children are checked, and whitespace, text and comment nodes are skipped because
     * they are not Elements.
     */
    private static java.util.List<Element> children(Element parent, String tagName) {
        java.util.List<Element> result = new java.util.ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && tagName.equals(node.getNodeName())) {
                result.add((Element) node);
            }
        }
        return result;
    }

    public String getFileLocation() {
        return fileLocation;
    }

    public Module getModule(String name) {
        return modules.get(name);
    }

    /**
     * 按文件中的顺序返回所有模块。
     */
    public Module[] getModules() {
        // A new array each call, so changing it does not change the configuration.
        return modules.values().toArray(new Module[0]);
    }

    /**
     * 将配置写回所属文件。
     */
    public synchronized void save() {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("configuration");
            doc.appendChild(root);
            for (Module module : modules.values()) {
                Element moduleElement = doc.createElement("module");
                moduleElement.setAttribute("name", module.getName());
                if (module.handler != null) {
                    moduleElement.setAttribute("handler", module.handler);
                }
                root.appendChild(moduleElement);
                for (Group group : module.groups.values()) {
                    Element groupElement = doc.createElement("group");
                    groupElement.setAttribute("name", group.getName());
                    moduleElement.appendChild(groupElement);
                    for (Value value : group.values.values()) {
                        Element valueElement = doc.createElement("configValue");
                        valueElement.setAttribute("key", value.getKey());
                        // A null value is written as empty text, so after reloading it reads back
                        // as "" rather than null.
                        valueElement.setTextContent(value.getValue() == null ? "" : value.getValue());
                        groupElement.appendChild(valueElement);
                    }
                }
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets an indent width of two spaces through the xml.apache.org output property,
            // alongside INDENT above.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            // Opening the stream truncates the file before anything is written; the finally block
            // closes it whether or not transform succeeds.
            OutputStream out = new FileOutputStream(fileLocation);
            try {
                transformer.transform(new DOMSource(doc), new StreamResult(out));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Every failure is rethrown unchecked with the file path in the message.
            throw new IllegalStateException("cannot save configuration " + fileLocation, e);
        }
    }

    /**
     * 配置模块，由若干配置组构成。
     */
    public static class Module {

        private String name;

        /**
         * Null when the file gave no handler attribute; save then writes none.
         */
        private String handler;

        private Map<String, Group> groups = new LinkedHashMap<String, Group>();

        /**
         * Leaves the name null; mergeModule fills it from the first module merged in.
         */
        public Module() {
        }

        public Module(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * 管理该模块的配置处理器类名。
         */
        public String getHandler() {
            return handler;
        }

        public String getConfigValue(String groupName, String key) {
            Group group = groups.get(groupName);
            return group == null ? null : group.getConfigValue(key);
        }

        public void setValue(String groupName, String key, String value) {
            // Creates the group if it is missing, so setting a value never fails on an unknown
            // group name.
            addGroup(groupName).setValue(key, value);
        }

        /**
         * A missing group or key is a silent no-op.
         */
        public void deleteValue(String groupName, String key) {
            Group group = groups.get(groupName);
            if (group != null) {
                group.deleteValue(key);
            }
        }

        public void deleteGroup(String groupName) {
            groups.remove(groupName);
        }

        /**
         * Get-or-create: an existing group is returned unchanged and keeps its position.
         */
        public Group addGroup(String groupName) {
            Group group = groups.get(groupName);
            if (group == null) {
                group = new Group(groupName);
                groups.put(groupName, group);
            }
            return group;
        }

        public Group getGroup(String groupName) {
            return groups.get(groupName);
        }

        /**
         * 按顺序返回配置组的副本，遍历时可以删除配置组。
         */
        public Map<String, Group> getGroups() {
            // Only the map is copied; the Group objects are shared, so changing a value through
            // the copy changes this module.
            return new LinkedHashMap<String, Group>(groups);
        }

        public String[] groupNames() {
            return groups.keySet().toArray(new String[0]);
        }

        /**
         * 将另一模块的配置深度复制进来，后来的值覆盖已有的值。
         */
        public void mergeModule(Module module) {
            // Groups only in this module are kept. For example Default/Host=a merged with
            // Default/Host=b and Port=25 gives Host=b and Port=25. A null value in the other
            // module also overwrites a non-null value here.
            if (module == null) {
                return;
            }
            if (name == null) {
                name = module.name;
            }
            for (Group group : module.groups.values()) {
                Group target = addGroup(group.getName());
                for (Value value : group.values.values()) {
                    target.setValue(value.getKey(), value.getValue());
                }
            }
        }
    }

    /**
     * 配置组，由若干配置项构成。
     */
    public static class Group implements Cloneable {

        private String name;

        /**
         * Insertion-ordered by key; getValues returns this map itself.
         */
        private Map<String, Value> values = new LinkedHashMap<String, Value>();

        public Group() {
        }

        public Group(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getConfigValue(String key) {
            Value value = values.get(key);
            return value == null ? null : value.getValue();
        }

        public void setValue(String key, String value) {
            // Replaces the Value object for the key, while the map keeps the key's first position.
            values.put(key, new Value(key, value));
        }

        /**
         * Same as setValue, so an existing key is overwritten, not duplicated.
         */
        public void addValue(String key, String value) {
            setValue(key, value);
        }

        public void deleteValue(String key) {
            values.remove(key);
        }

        public String[] valueNames() {
            return values.keySet().toArray(new String[0]);
        }

        public Map<String, Value> getValues() {
            return values;
        }

        public Map<String, String> toMapValues() {
            Map<String, String> map = new LinkedHashMap<String, String>();
            for (Value value : values.values()) {
                // Null values are skipped because Properties is a Hashtable and rejects null,
                // which toProperties would otherwise throw on.
                if (value.getValue() != null) {
                    map.put(value.getKey(), value.getValue());
                }
            }
            return map;
        }

        public Properties toProperties() {
            Properties properties = new Properties();
            properties.putAll(toMapValues());
            return properties;
        }

        @Override
        public Group clone() {
            // The clone gets its own map, so adding or removing keys in one group does not affect
            // the other. The Value objects are shared, and their fields are final, so neither copy
            // can change the other's entries.
            Group group = new Group(name);
            group.values.putAll(values);
            return group;
        }
    }

    /**
     * 配置项。
     */
    public static class Value {

        /**
         * Both fields are final, so a Value never changes; every update goes through
         * Group.setValue and a new Value.
         */
        private final String key;

        private final String value;

        public Value(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
