package com.draratro.csx.sagent.resource.app;

public enum ApplicationPropertyKey {
    /**
     * These constant names are used verbatim as property keys, so renaming one breaks the lookup.
     */
    resource_files_path, // JAR に含まれたリソースにアクセスする際のベースパス
    info_resource_files_base_path,
    clientVersionConfigRoot, // client version config 存在ディレクトリルート
    clientVersionCheckSpan, // client version check の間隔
    clientUpdateUriDefault, // クライアントアップデート先URIのデフォルト値
    languageSupportConfigRoot, // language_support_config 存在ディレクトリルート
    speechRecognizerConfigRoot, // speech_recognizer_config 存在ディレクトリルート
    clientAppConfigRoot, // client-config-app 存在ディレクトリルート
    serviceNoticeRoot// service-notice ディレクトリルート
}
