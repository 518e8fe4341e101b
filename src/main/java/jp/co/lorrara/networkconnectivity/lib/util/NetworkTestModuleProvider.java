package jp.co.lorrara.networkconnectivity.lib.util;

/**
 * マニフェストに登録する計測許諾状態プロバイダ (authority: パッケージ名.NetworkTestModuleProvider).
 */
public class NetworkTestModuleProvider extends AbstractPermitLogProvider {
}
