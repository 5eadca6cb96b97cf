package devliving.online.securedpreferencestore;

/**
 * Replacement for devliving's DefaultRecoveryHandler, which no registry here serves. The library
 * asks it to recover from keys it can no longer read; the replacement store has no keys of its own,
 * so there is nothing to recover.
 */
public class DefaultRecoveryHandler {
}
