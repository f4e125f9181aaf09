/*
 * Static helpers for DOM documents, jar files and a host-based identifier. printDoc dumps a tree's
 * element tags and attributes to standard output, and printDocToStream serializes a document with
 * indenting. readJarFile opens a jar, getJarClassList turns its .class entries into class names,
 * and extractJarFile copies entries below a root directory, skipping any that would land outside
 * it. getLocalHostRandomString combines the first local address with a time-seeded random number.
 */
package ObviZa;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//************************************************************
//
//               class Utils
//
//************************************************************
/**
 *  functions to deal with documents and jar files...
 */
public class Utils
{
  public static void printDoc(Document doc) {
    Element root = doc.getDocumentElement();
    Vector vTodo = new Vector();
    Node   crtNode = null;
    vTodo.add(root);


    // The list grows while it is walked; children are inserted right after the current node,
    // giving depth-first pre-order. For root with children A and B, where A has child C, the order
    // is root, A, C, B.
    for (int i = 0 ; i < vTodo.size() ; i++) {
      crtNode = (Node)vTodo.get(i);
      // Text nodes are passed over; only opening tags with attributes are printed, with no closing
      // tags.
      if (crtNode.getNodeName().equals("#text")) continue;

      System.out.print("<"+ crtNode.getNodeName()+" ");
      NamedNodeMap attrs = crtNode.getAttributes();
      if (attrs != null) {
        for (int j = 0 ; j < attrs.getLength(); j++) {
          System.out.print(" " +attrs.item(j).getNodeName()+"="+ attrs.item(j).getNodeValue());
        }
      }
      NodeList children = crtNode.getChildNodes();
      if (children != null) {
        for (int j = 0 ; j < children.getLength() ; j++) {
          vTodo.add(i+1+j,children.item(j));
        }
      }
      System.out.println(">");
    }
    System.out.println("\n");
  }

  public static void printDocToStream(Document doc, OutputStream stream) {
    try {
        OutputFormat format = new OutputFormat(doc);
        format.setIndent(3);
        format.setLineWidth(60);
        XMLSerializer output = new XMLSerializer(stream,format);
        output.asDOMSerializer();
        output.serialize(doc.getDocumentElement());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * On failure the error is logged and null is returned, so callers must check the result.
   */
  public static JarFile readJarFile(String jarfile) {
      JarFile jar = null;
      try {
        jar = new JarFile(jarfile);
      } catch (IOException e) {
        Syslog.warning(Utils.class, "Error during jar file read operation...");
        e.printStackTrace();
      }
      return jar;
  }

  public static  String[] getJarClassList(String jarfile) {
      JarFile jar = readJarFile(jarfile);
      // A jar that cannot be opened has no classes.
      if (jar == null) return new String[0];

      JarEntry entry;

      Enumeration entries = jar.entries();
      // A first pass over the entries only counts them, to size the array of names filled in the
      // second pass.
      int numentries = 0;
      while (entries.hasMoreElements()) {
        entry = (JarEntry)entries.nextElement();
        numentries++;
      }
      String[]  entriesArray  = new String[numentries];
      entries = jar.entries();
      int id = 0;
      Vector v = new Vector();
      while (entries.hasMoreElements()) {
        entry = (JarEntry)entries.nextElement();
        entriesArray [id] = entry.getName();

        int posdot = entriesArray [id].indexOf('.');
        // An entry counts as a class only when everything after its first dot is "class":
        // "a/b/C.class" becomes "a.b.C", but a dot in a directory name excludes the entry.
        if (posdot!=-1 && entriesArray [id].substring(posdot+1).equals("class")) {
          String className = entriesArray [id].replace('/','.');
          className = className.substring(0,className.lastIndexOf('.'));
          v.add(className);
          Syslog.debug(Utils.class, className);
        }

        id++;
      }

      Object[] clArray =  v.toArray();
      String[] clString = new String[clArray.length];
      for (int i= 0 ; i< clString.length; i++) {
        clString[i] = (String)clArray[i];
      }
      try {
        jar.close();
      } catch (IOException e) {
        e.printStackTrace();
      }

      return clString;
  }

    public static String[] extractJarFile(String jarfilename,String rootdir) {
        Vector v = new Vector();
        // The jar and the streams are closed when the try ends, also after an error.
        try (JarFile jar = Utils.readJarFile(jarfilename);
             InputStream in = new BufferedInputStream(new FileInputStream(jarfilename));
             JarInputStream jarStream = new JarInputStream(in)) {
            JarEntry item = null;
            while ((item = (JarEntry)jarStream.getNextEntry()) != null) {
                // The entry name is appended to rootdir without a separator, the same prefix rule
                // isInsideRootDir checks against.
                String filename = rootdir + item.getName();
                File file = new File(filename);
                if (!isInsideRootDir(rootdir, file)) {
                    Syslog.warning(Utils.class, "Jar entry outside of deploy directory skipped: " + item.getName());
                    continue;
                }

                // Keeping the '/' gives "" for a top-level entry under a rootdir without one.
                String path  =  filename.substring(0,filename.lastIndexOf('/') + 1);
                File   pathf =  new File(path);
                pathf.mkdirs();
                // For a directory entry such as "x/" the path is the whole name, so mkdirs creates
                // it and isDirectory then skips writing.
                if (!file.isDirectory()) {
                    file.createNewFile();
                    try (FileOutputStream fo = new FileOutputStream(filename)) {
                        int count;
                        byte data[] = new byte[512];
                        // read on a JarInputStream returns -1 at the end of the current entry, so
                        // each file receives only its own data.
                        while ((count = jarStream.read(data)) != -1) {
                            fo.write( data, 0, count );
                        }
                    }
                    // Only files actually written are returned; directories and skipped entries
                    // are not.
                    v.add(filename);
                }
            }
        } catch (IOException e) {
            Syslog.warning(Utils.class, "Error during deploy");
            e.printStackTrace();
        }

        String[] res = new String[v.size()];
        v.copyInto(res);
        return res;
    }

    /**
     * A rootdir ending in a separator is itself the base directory; otherwise it acts as a
     * file-name prefix, so its parent is the base: rootdir "/srv/app/dep_" and entry "x.txt" give
     * "/srv/app/dep_x.txt", checked against "/srv/app".
     */
    private static boolean isInsideRootDir(String rootdir, File file) throws IOException {
        File baseFile;
        if (rootdir.length() == 0) {
            baseFile = new File(".");
        } else if (rootdir.endsWith("/") || rootdir.endsWith(File.separator)) {
            baseFile = new File(rootdir);
        } else {
            baseFile = new File(rootdir).getAbsoluteFile().getParentFile();
            if (baseFile == null) baseFile = new File(rootdir).getAbsoluteFile();
        }
        // Canonical paths resolve ".." segments, so an entry such as "../x" is compared by where
        // it really lands.
        String base = baseFile.getCanonicalPath();
        String target = file.getCanonicalPath();
        // Requiring a trailing separator stops "/srv/app2" from passing as inside "/srv/app".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    public static String getLocalHostRandomString() {
      String res = null;
      try {
        int addrbyte[] = {0,0,0,0};
        String[] netInfo = new IFUtils().getLocalHostAddresses();
        if ((netInfo != null) && (netInfo.length > 0))
        {
          // Splits the first local address into four dot-separated numbers; with no local address
          // all four stay 0 and only the random part remains.
          int pos = 0;
          for(int i=0; i<4; i++)  {
            int posdot=netInfo[0].indexOf(".",pos);
            String stmp = "0";
            if (posdot !=-1) {
              stmp = netInfo[0].substring(pos,posdot);
            }
            else {
              stmp = netInfo[0].substring(pos);
           }
           addrbyte[i] = Integer.parseInt(stmp);
           pos = posdot+1;
          }
        }
        for (int i = 0; i < 4; i++) Syslog.debug(Utils.class, "addrbyte["+i+"]="+addrbyte[i]);

        res = String.valueOf(
              addrbyte[0]+
              addrbyte[1]*256+
              addrbyte[2]*256*256+
              addrbyte[3]*256*256*256+
              new Random(new Date().getTime()).nextInt(Integer.MAX_VALUE)*256L*256L*256L*256L);
      }
      catch(Exception e) {
        // On any exception the trace is printed and null is returned.
        e.printStackTrace();
      }

      return res;
    }
}
