/*
 * Moves one entity through a Spring state machine per call: changeStatus gets a machine for the
 * id, resets it to the given current status, sends the event with the id in a header, and returns
 * the resulting state or null. Implementers supply updateStatus and getAvailableEventsWithId.
 */
package mc.monacotelecom.inventory.common.sm;

import java.util.Collection;
import java.util.stream.Collectors;

import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.statemachine.StateMachine;
import org.springframework.statemachine.config.StateMachineFactory;
import org.springframework.statemachine.support.DefaultStateMachineContext;

public interface StatusChanger<S, E> {

  /**
   * Name of the message header that carries the entity id with each event.
   */
  String ID_HEADER = "idHeader";

  default void build(
      StateMachine<S, E> stateMachine, S initialState) {
    // Stopping before the reset and starting after makes the machine run from initialState instead
    // of any state it held before.
    stateMachine.stop();
    stateMachine
        .getStateMachineAccessor()
        .doWithAllRegions(
            sma ->
                sma.resetStateMachine(
                    new DefaultStateMachineContext<>(initialState, null, null, null)));
    stateMachine.start();
  }

  default boolean isSelfEvent(
      StateMachine<S, E> stateMachine, S expectedState, E event) {
    // True when any transition triggered by event has expectedState as its target.
    return stateMachine.getTransitions().stream()
        .anyMatch(statusActionTransition ->
            statusActionTransition.getTrigger().getEvent().equals(event)
                && statusActionTransition.getTarget().getId().equals(expectedState));
  }

  default S changeStatus(
      StateMachineFactory<S, E> stateMachineFactory,
      String id,
      S initialStatus,
      E event) {
    final StateMachine<S, E> stateMachine = stateMachineFactory.getStateMachine(id);
    build(stateMachine, initialStatus);
    final Message<E> msg = MessageBuilder.withPayload(event).setHeader(ID_HEADER, id).build();
    boolean transitionSucceeded = stateMachine.sendEvent(msg);
    // A rejected event still counts as success if some transition for it targets the initial
    // status, so the unchanged status is returned; otherwise null signals that the change is not
    // allowed.
    if (!transitionSucceeded && !isSelfEvent(stateMachine, initialStatus, event)) {
      return null;
    }
    return stateMachine.getState().getId();
  }

  default Collection<E> getAvailableEvents(StateMachine<S, E> stateMachine, S status) {
    // Duplicate events remain if several transitions from status share the same trigger.
    return stateMachine.getTransitions().stream()
        .filter(
            transition ->
                transition.getSource().getId().equals(status)) // get transition beginning from status
        .map(
            transition ->
                transition.getTrigger().getEvent()) // get event associated to these transitions
        .collect(Collectors.toList());
  }

  S updateStatus(String id, S status, E event);

  Collection<E> getAvailableEventsWithId(String id, S status);
}
