/*
 * Sets up a Spring state machine for an inventory item's status and passes it to the inherited
 * StatusChanger methods. The constructor declares three statuses and four event-driven
 * transitions, then builds one factory from them. updateStatus hands that factory, the item id,
 * the current status and the event to changeStatus. getAvailableEventsWithId gets the machine for
 * the id and asks getAvailableEvents which events fit the given status.
 */
package mc.monacotelecom.inventory.common.sm;

import java.util.Collection;
import java.util.EnumSet;

import org.springframework.statemachine.config.EnumStateMachineConfigurerAdapter;
import org.springframework.statemachine.config.StateMachineFactory;
import org.springframework.statemachine.config.builders.StateMachineConfigBuilder;
import org.springframework.statemachine.config.builders.StateMachineStateConfigurer;
import org.springframework.statemachine.config.builders.StateMachineTransitionConfigurer;

/** The library's caller, for an inventory item. */
public class Example implements StatusChanger<Example.Status, Example.Event> {

  /**
   * AVAILABLE is where a new machine starts.
   */
  enum Status { AVAILABLE, BOOKED, ASSIGNED }

  /**
   * RELEASE returns both BOOKED and ASSIGNED to AVAILABLE, while ASSIGN is only accepted from
   * BOOKED.
   */
  enum Event { BOOK, ASSIGN, RELEASE }

  /**
   * Both interface methods share this factory and ask it for a machine by item id.
   */
  final StateMachineFactory<Status, Event> factory;

  Example() throws Exception {
    var builder = new StateMachineConfigBuilder<Status, Event>();
    builder.apply(new EnumStateMachineConfigurerAdapter<Status, Event>() {
      @Override
      public void configure(StateMachineStateConfigurer<Status, Event> states) throws Exception {
        // EnumSet.allOf registers every Status, so a newly added constant becomes a state without
        // being listed here.
        states.withStates().initial(Status.AVAILABLE).states(EnumSet.allOf(Status.class));
      }

      @Override
      public void configure(StateMachineTransitionConfigurer<Status, Event> transitions)
          throws Exception {
        // Only these four pairs change status; for example, AVAILABLE with ASSIGN matches no row.
        transitions
            .withExternal().source(Status.AVAILABLE).target(Status.BOOKED).event(Event.BOOK).and()
            .withExternal().source(Status.BOOKED).target(Status.ASSIGNED).event(Event.ASSIGN).and()
            .withExternal().source(Status.BOOKED).target(Status.AVAILABLE).event(Event.RELEASE).and()
            .withExternal().source(Status.ASSIGNED).target(Status.AVAILABLE).event(Event.RELEASE);
      }
    });
    factory = StateMachineFactory.create(builder);
  }

  @Override
  public Status updateStatus(String id, Status status, Event event) {
    return changeStatus(factory, id, status, event);
  }

  @Override
  public Collection<Event> getAvailableEventsWithId(String id, Status status) {
    return getAvailableEvents(factory.getStateMachine(id), status);
  }

  /** Takes a status and an event. */
  public static void main(String[] args) throws Exception {
    Example example = new Example();
    // Both arguments must match constant names exactly, or valueOf throws
    // IllegalArgumentException.
    Status status = Status.valueOf(args[0]);
    System.out.println(example.updateStatus("item-1", status, Event.valueOf(args[1])));
    // Uses the parsed input status, not the result printed above.
    System.out.println(example.getAvailableEventsWithId("item-1", status));
  }
}
