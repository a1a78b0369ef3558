// Stand-in for Jade: the player's plug-in settings (none are read here).
package snownee.jade.api.config;

public interface IPluginConfig {
}
