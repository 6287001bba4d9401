/*
 * Parses the network device table into per-interface rows of strings plus one list of column
 * names. extract reads the file through readLine, drops the first line, builds names from the
 * second, and keeps each later non-empty line as a row. Accessors find a name's index in
 * fieldNames and read that position of the row, so row positions must line up with the names.
 */
package com.lanvebex.infra.proc;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

public class ProcNetDev extends Unpacker {
  public static String PROCNETDEVFILENAME = "/proc/net/dev"; //$NON-NLS-1$  

  protected List fieldNames;
  protected List fields;

  /**
   * Gathers the pieces from successive getBytes calls until the end-of-line or end-of-stream flag
   * inherited from Unpacker is set; empty pieces are dropped.
   */
  protected Vector readLine(InputStream stream) throws IOException {
    Vector line = new Vector();

    do {
      byte data[] = getBytes(stream);
      if (data.length > 0) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(data, 0, data.length);
        line.add(bytes.toString());
      }
    } while (!endOfLineReached && !endOfStreamReached);

    return line;
  }

  /**
   * Splits the first piece at its colon so the interface name gets its own slot: "eth0:1234"
   * becomes "eth0" and "1234", while "eth0:" just loses the colon.
   */
  protected Vector parseFields(Vector line) {
    if (line.size() > 0) {
      String field = (String) line.get(0);
      int sep = field.indexOf(":"); //$NON-NLS-1$

      if (sep >= 0) {
        line.set(0, field.substring(0, sep));
        if (sep < field.length() - 1) {
          line.add(1, field.substring(sep + 1));
        }
      }
    }
    return line;
  }

  /**
   * Makes heading names unique by prefixing receive- after the first bar and transmit- after the
   * second.
   */
  protected Vector parseFieldsNames(Vector line) {
    String prefix[] = { "", "receive-", "transmit-" }; //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
    int number = 0;
    int column = 0;
    // Store special headings
    Map special = new HashMap();

    for (ListIterator itr = line.listIterator(); itr.hasNext();) {
      String name = (String) itr.next();

      int barpos = name.indexOf("|"); //$NON-NLS-1$
      // For "multicast|bytes" at position 8, "multicast" is saved for column 8 and column advances
      // twice, so the piece becomes transmit-bytes and the loop below reinserts "multicast" at
      // index 8 ahead of it.
      if (barpos != -1) {
        if (barpos > 0) {
          special.put(column++, name.substring(0, barpos));
        }
        name = name.substring(barpos + 1);
        number++;
      }
      // Special case naming the interface name which has been orphaned by the column heading
      else if (name.equals("face")) { //$NON-NLS-1$
        name = "name"; //$NON-NLS-1$
      }

      itr.set(prefix[number] + name);
      column++;
    }
    // Put back orphaned headings
    for (Iterator itr = special.entrySet().iterator(); itr.hasNext();) {
      Map.Entry entry = (Map.Entry) itr.next();
      line.add(((Integer) entry.getKey()).intValue(), entry.getValue());
    }
    return line;
  }

  public void extract() throws IOException, FileNotFoundException {
    extract(PROCNETDEVFILENAME);
  }

  public void extract(String filename) throws IOException, FileNotFoundException {
    // Open the file
    try (InputStream stream = new BufferedInputStream(new FileInputStream(filename))) {
      // Reset because the flag stays set after an earlier extract on the same object.
      endOfStreamReached = false;
      // Set up variables
      fields = new Vector();
      int line_number = 0;

      // Process the file
      while (!endOfStreamReached) {
        Vector line = readLine(stream);

        // Process headings
        if (line_number == 1) {
          fieldNames = parseFieldsNames(line);
        } else if (line_number > 1 && line.size() > 0) {
          // Collect fields
          fields.add(parseFields(line));
        }
        line_number++;
      }
    }
  }

  public int getInterfacesNumber() {
    return fields.size();
  }

  /**
   * Returns null when the row is out of range or the name is unknown; extract must have run first.
   */
  public String getField(int line, String field) {
    String value = null;

    if (fields.size() > line && line >= 0) {
      // Lookup the field in the field name list
      int idx = fieldNames.indexOf(field);
      if (idx == -1) {
        // Field not found.
      } else {
        value = (String) ((List) fields.get(line)).get(idx);
      }
    }

    return value;
  }

  /**
   * -1 stands for both a missing value and text that is not a whole number.
   */
  protected long getIntField(int line, String field) {
    String s = getField(line, field);
    if (s == null) {
      return -1;
    } else {
      try {
        return Long.parseLong(s);
      } catch (NumberFormatException err) {
        return -1;
      }
    }
  }

  public String getInterfaceName(int line) {
    return getField(line, "name"); //$NON-NLS-1$
  }

  public long getReceiveBytes(int line) {
    return getIntField(line, "receive-bytes"); //$NON-NLS-1$
  }

  public long getReceivePackets(int line) {
    return getIntField(line, "receive-packets"); //$NON-NLS-1$
  }

  public long getReceiveErrors(int line) {
    return getIntField(line, "receive-errs"); //$NON-NLS-1$
  }

  public long getReceiveDrop(int line) {
    return getIntField(line, "receive-drop"); //$NON-NLS-1$
  }

  public long getReceiveFifo(int line) {
    return getIntField(line, "receive-fifo"); //$NON-NLS-1$
  }

  public long getTransmitBytes(int line) {
    return getIntField(line, "transmit-bytes"); //$NON-NLS-1$
  }

  public long getTransmitPackets(int line) {
    return getIntField(line, "transmit-packets"); //$NON-NLS-1$
  }

  public long getTransmitErrors(int line) {
    return getIntField(line, "transmit-errs"); //$NON-NLS-1$
  }

  public long getTransmitDrop(int line) {
    return getIntField(line, "transmit-drop"); //$NON-NLS-1$
  }

  public long getTransmitFifo(int line) {
    return getIntField(line, "transmit-fifo"); //$NON-NLS-1$
  }
}
