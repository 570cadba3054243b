package aiai.core;

import aiai.core.utility.FactoryException;

import java.util.Map;

/**
 * Root of everything GenericFactory creates from an MGL configuration: games, topologies, board and
 * piece skins, and rule ops. Implementers need an accessible no-argument constructor; the factory
 * then calls init with the resolving object and the configuration.
 */
public interface MglCompliant {
    /**
     * Configures this object.
     *
     * @param resolver the object on whose behalf this one is created (a game, a topology, ...)
     * @param json the configuration object (usually a Map)
     */
    void init(Object resolver, Object json) throws FactoryException;

    /**
     * @return a short JSON description of this class ("type" and "name").
     */
    String describeMe();

    /**
     * @return the default values for the configuration keys this object reads.
     */
    Map<String, Object> mglDefaults();
}
