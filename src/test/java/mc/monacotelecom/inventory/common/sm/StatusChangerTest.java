/*
 * Tests the Example wiring: moving, refusing or keeping a status, resetting a machine to a given
 * status, and listing the events that leave a status.
 */
package mc.monacotelecom.inventory.common.sm;

import static mc.monacotelecom.inventory.common.sm.Example.Event.*;
import static mc.monacotelecom.inventory.common.sm.Example.Status.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

public class StatusChangerTest {

  private final Example example = new Example();

  /**
   * Declared because the field initializer calls Example(), which throws Exception.
   */
  public StatusChangerTest() throws Exception {}

  @Test
  public void changeStatusMovesRefusesOrKeepsTheStatus() {
    assertEquals(BOOKED, example.updateStatus("sim-1", AVAILABLE, BOOK));
    // AVAILABLE has no ASSIGN transition, so the expected result is null rather than an exception.
    assertNull(example.updateStatus("sim-1", AVAILABLE, ASSIGN));
    // Expected to return the status unchanged, unlike the null for ASSIGN.
    assertEquals(AVAILABLE, example.updateStatus("sim-1", AVAILABLE, RELEASE));
  }

  @Test
  public void buildResetsTheMachineToEachStatus() {
    var machine = example.factory.getStateMachine("sim-1");
    // build is expected to set the state directly, even reaching ASSIGNED without sending BOOK or
    // ASSIGN.
    example.build(machine, BOOKED);
    assertEquals(BOOKED, machine.getState().getId());
    example.build(machine, ASSIGNED);
    assertEquals(ASSIGNED, machine.getState().getId());
  }

  @Test
  public void availableEventsLeaveTheStatus() {
    // BOOKED's two outgoing transitions are expected in the order they are configured.
    assertEquals(List.of(ASSIGN, RELEASE), example.getAvailableEventsWithId("sim-1", BOOKED));
    assertEquals(List.of(RELEASE), example.getAvailableEventsWithId("sim-1", ASSIGNED));
  }
}
