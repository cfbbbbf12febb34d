package com.peldelia.ext.das.entity;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Stand-in for the mapping-file helper of the data access engine, another engine of the platform:
 * it drops the table of each <class> of Hibernate-style mapping files.
 */
public class HBMHelper {

    public static void dropTables(URL[] hbmUrls, Connection conn) throws Exception {
        Statement statement = conn.createStatement();
        try {
            for (URL url : hbmUrls) {
                InputStream in = url.openStream();
                try {
                    NodeList classes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                            .getElementsByTagName("class");
                    for (int i = 0; i < classes.getLength(); i++) {
                        statement.execute("DROP TABLE " + ((Element) classes.item(i)).getAttribute("table"));
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            statement.close();
        }
    }
}
