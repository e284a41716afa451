/**
 * Unchecked exception that adds nothing to RuntimeException; it has only the implicit no-argument
 * constructor.
 */
public class MissingParameterException extends RuntimeException {

}
