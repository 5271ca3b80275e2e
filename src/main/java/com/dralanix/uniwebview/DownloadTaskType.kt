package com.dralanix.uniwebview

sealed class DownloadTaskType
