/*
 * Exercises MessageDao on the app's database: call and message rows are saved, searched by text
 * with type flags, listed by type and deleted only on an exact match. The block list keeps one row
 * per contact. Each test first runs Host.prepare, which drops the app's cached database handle,
 * and expects the tables to start empty.
 */
package sale.apps.cmb.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import host.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sale.apps.cmb.model.Contact;
import sale.apps.cmb.model.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {
  private Application app;

  @Before
  public void setUp() throws Exception {
    app = Host.prepare();
  }

  /**
   * Log fields ride on UserProfile setters: number as user id, date as display name, time as
   * avatar url, text as phone and type as email. The assertions read them back through the same
   * getters.
   */
  private static UserProfile row(String number, String date, String time, String text, String type) {
    UserProfile p = new UserProfile();
    p.setUserId(number);
    p.setDisplayName(date);
    p.setAvatarUrl(time);
    p.setPhone(text);
    p.setEmail(type);
    return p;
  }

  private List<String> numbers(List<?> rows) {
    List<String> numbers = new ArrayList<String>();
    for (Object row : rows) {
      numbers.add(((UserProfile) row).getUserId());
    }
    return numbers;
  }

  private String search(String text, boolean calls, boolean messages) {
    return numbers(MessageDao.searchMessages(app, text, calls, messages)).toString();
  }

  @Test
  public void searchAndTypeQueriesFilterByTypeAndDate() {
    // An empty table yields null here, not an empty list.
    assertNull(MessageDao.getMessagesByType(app, "call"));
    assertTrue(MessageDao.saveMessage(app, row("+1201", "01-Jan-2024", "10:00:00", "", "call")));
    assertTrue(MessageDao.saveMessage(app, row("+1202", "02-Jan-2024", "11:00:00", "Hi", "message")));
    assertTrue(MessageDao.saveMessage(app, row("+1203", "03-Feb-2024", "12:00:00", "", "call")));
    // "2024" matches every date, but the call flag alone keeps only the two calls; the message
    // flag alone, with "Jan", keeps only +1202.
    assertEquals("[+1201, +1203]", search("2024", true, false));
    assertEquals("[+1202]", search("Jan", false, true));
    // With neither flag, no type filter applies: "Jan" matches both January rows of either type.
    assertEquals("[+1201, +1202]", search("Jan", false, false));
    // "-20" occurs in every date, and both flags together return all three rows as well.
    assertEquals("[+1201, +1202, +1203]", search("-20", true, true));
    // A search with no match gives an empty list, unlike the null from an empty type query.
    assertEquals("[]", search("Mar", false, false));
    assertEquals("[+1202]", numbers(MessageDao.getMessagesByType(app, "message")).toString());
  }

  @Test
  public void deleteRemovesOnlyTheExactRow() {
    MessageDao.saveMessage(app, row("+1201", "01-Jan-2024", "10:00:00", "", "call"));
    MessageDao.saveMessage(app, row("+1201", "01-Jan-2024", "10:05:00", "", "call"));
    // Every field must match: a different time or a different text deletes nothing and returns
    // false. The exact row goes once, and a repeat returns false.
    assertFalse(MessageDao.deleteMessage(app, row("+1201", "01-Jan-2024", "10:01:00", "", "call")));
    assertFalse(MessageDao.deleteMessage(app, row("+1201", "01-Jan-2024", "10:00:00", "x", "call")));
    assertTrue(MessageDao.deleteMessage(app, row("+1201", "01-Jan-2024", "10:00:00", "", "call")));
    assertFalse(MessageDao.deleteMessage(app, row("+1201", "01-Jan-2024", "10:00:00", "", "call")));
    List<?> left = MessageDao.getMessagesByType(app, "call");
    assertEquals(1, left.size());
    // The row left is the 10:05 one, so the near-twin was untouched.
    assertEquals("10:05:00", ((UserProfile) left.get(0)).getAvatarUrl());
  }

  @Test
  public void blockingTwiceKeepsOneRow() {
    Contact a = new Contact();
    a.setName("+12015550123");
    Contact b = new Contact();
    b.setName("+12015550124");
    assertNull(MessageDao.getBlockList(app));
    assertTrue(MessageDao.addBlock(app, a));
    // A second add of the same contact still reports success, yet the list stays at one entry.
    assertTrue(MessageDao.addBlock(app, a));
    assertTrue(MessageDao.isBlocked(app, a));
    assertFalse(MessageDao.isBlocked(app, b));
    assertEquals(1, MessageDao.getBlockList(app).size());
  }
}
