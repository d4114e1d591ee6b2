package communication;

/**
 * What handling a communication gives back.
 */
public class CommunicationResult {
}
