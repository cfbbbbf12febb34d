package com.peldelia.ext.das.entity;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Stand-in for the mapping-file helper of the data access engine, another engine of the platform:
 * it reads the <class> elements of Hibernate-style mapping files (DASManager creates their tables)
 * and drops the table of each.
 */
public class HBMHelper {

    public static void dropTables(URL[] hbmUrls, Connection conn) throws Exception {
        Statement statement = conn.createStatement();
        try {
            for (Element table : getClassElements(hbmUrls)) {
                statement.execute("DROP TABLE " + table.getAttribute("table"));
            }
        } finally {
            statement.close();
        }
    }

    /**
     * @return the <class> elements of the mapping files, in order
     */
    public static List<Element> getClassElements(URL[] hbmUrls) throws Exception {
        List<Element> tables = new ArrayList<Element>();
        for (URL url : hbmUrls) {
            InputStream in = url.openStream();
            try {
                NodeList classes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                        .getElementsByTagName("class");
                for (int i = 0; i < classes.getLength(); i++) {
                    tables.add((Element) classes.item(i));
                }
            } finally {
                in.close();
            }
        }
        return tables;
    }
}
