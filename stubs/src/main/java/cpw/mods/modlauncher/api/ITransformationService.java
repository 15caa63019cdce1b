// Stand-in for modlauncher's transformation service API (not part of the mod): the members the project calls.
package cpw.mods.modlauncher.api;

import java.util.List;
import java.util.Set;

public interface ITransformationService {
    String name();

    void initialize(IEnvironment environment);

    void onLoad(IEnvironment env, Set<String> otherServices);

    List<ITransformer> transformers();
}
