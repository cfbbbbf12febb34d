package com.allavan.das.entity;

import com.peldelia.ext.das.entity.HBMHelper;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Stand-in for the entity manager of the data access engine, another engine of the platform. It
 * creates the tables of Hibernate-style mapping files: each <class> is a table, its <id> or
 * <composite-id><key-property> the primary key, each <property> a column named by its name, with
 * type string (VARCHAR of its length), long, integer, boolean or blob and not-null; then it runs the
 * statements, separated by ';', of the init-data SQL file.
 */
public class DASManager {

    private static final Map<String, String> SQL_TYPES = new HashMap<String, String>();

    static {
        SQL_TYPES.put("long", "BIGINT");
        SQL_TYPES.put("integer", "INTEGER");
        SQL_TYPES.put("boolean", "BOOLEAN");
        SQL_TYPES.put("blob", "BLOB");
    }

    /**
     * @param commit whether to commit the tables and the data; the connection is left without
     *            auto-commit
     * @param initDataFile path of the SQL file run after the tables are created, or null
     */
    public static void createTables(URL[] hbmUrls, Connection conn, Boolean commit, String initDataFile) throws Exception {
        conn.setAutoCommit(false);
        Statement statement = conn.createStatement();
        try {
            for (Element table : HBMHelper.getClassElements(hbmUrls)) {
                statement.execute(createTableSql(table));
            }
            if (initDataFile != null) {
                for (String sql : FileUtils.readFileToString(new File(initDataFile), "UTF-8").split(";")) {
                    if (sql.trim().length() > 0) {
                        statement.execute(sql.trim());
                    }
                }
            }
            if (Boolean.TRUE.equals(commit)) {
                conn.commit();
            }
        } finally {
            statement.close();
        }
    }

    private static String createTableSql(Element table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table.getAttribute("table")).append(" (");
        List<String> keys = new ArrayList<String>();
        NodeList columns = table.getElementsByTagName("*");
        for (int i = 0; i < columns.getLength(); i++) {
            Element column = (Element) columns.item(i);
            String tag = column.getTagName();
            if (!tag.equals("id") && !tag.equals("key-property") && !tag.equals("property")) {
                continue;
            }
            String name = column.getAttribute("name");
            String type = column.getAttribute("type");
            sql.append(name).append(' ').append("string".equals(type)
                    ? "VARCHAR(" + StringUtils.defaultIfEmpty(column.getAttribute("length"), "255") + ")"
                    : SQL_TYPES.get(type));
            if (!tag.equals("property")) {
                keys.add(name);
                sql.append(" NOT NULL");
            } else if ("true".equals(column.getAttribute("not-null"))) {
                sql.append(" NOT NULL");
            }
            sql.append(", ");
        }
        return sql.append("PRIMARY KEY (").append(StringUtils.join(keys, ", ")).append("))").toString();
    }
}
