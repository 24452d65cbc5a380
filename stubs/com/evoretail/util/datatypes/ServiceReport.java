// Stands in for the maker's utility library, which no registry serves; written from this program's calls.
package com.evoretail.util.datatypes;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A service report, kept as XML: each part is an element whose attributes are its fields. */
public class ServiceReport {

    public static class Address {
        public String name = "", addr1 = "", phone = "", city = "", state = "", zip = "";
    }

    public static class InstallProps {
        public String reporter = "", service = "", result = "", lcu_access = "", server_loc = "", switch_loc = "", comment = "", install_date = "";
    }

    private static final String ROOT = "ServiceReport";
    private String _customer = "", _division = "";
    private final Address _address = new Address();
    private final InstallProps _install = new InstallProps();
    private final DataTypes.ServerData _server = new DataTypes.ServerData();
    private final Vector _ilcus = new Vector();

    public String getCustomerName() { return _customer; }
    public void setCustomerName(String name) { _customer = name; }
    public String getDivName() { return _division; }
    public void setDivName(String name) { _division = name; }
    public Address address() { return _address; }
    public InstallProps installProperties() { return _install; }
    public DataTypes.ServerData server() { return _server; }
    public Vector ilcus() { return _ilcus; }

    public boolean toFile(String path) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(ROOT);
            root.setAttribute("customer", _customer);
            root.setAttribute("division", _division);
            doc.appendChild(root);
            root.appendChild(write(doc.createElement("address"), _address));
            root.appendChild(write(doc.createElement("install"), _install));
            root.appendChild(write(doc.createElement("server"), _server));
            for (Object ilcu : _ilcus)
                root.appendChild(write(doc.createElement("ilcu"), ilcu));
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(path)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Returns false for an XML file that is not a service report; a file that is not XML throws. */
    public boolean fromFile(File f) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
        if (!root.getTagName().equals(ROOT)) return false;
        _customer = root.getAttribute("customer");
        _division = root.getAttribute("division");
        read(first(root, "address"), _address);
        read(first(root, "install"), _install);
        read(first(root, "server"), _server);
        _ilcus.clear();
        NodeList ilcus = root.getElementsByTagName("ilcu");
        for (int i = 0; i < ilcus.getLength(); ++i)
            _ilcus.add(read((Element) ilcus.item(i), new DataTypes.IlcuData()));
        return true;
    }

    private static Element first(Element root, String tag) {
        return (Element) root.getElementsByTagName(tag).item(0);
    }

    private static Element write(Element e, Object part) throws IllegalAccessException {
        for (Field f : part.getClass().getFields())
            e.setAttribute(f.getName(), "" + f.get(part));
        return e;
    }

    private static Object read(Element e, Object part) throws IllegalAccessException {
        for (Field f : part.getClass().getFields()) {
            String v = e.getAttribute(f.getName());
            f.set(part, f.getType() == int.class ? Integer.parseInt(v) : v);
        }
        return part;
    }
}
